package com.bridevio.imall.bean;

public class Response<T> {
}
