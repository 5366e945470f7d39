package com.bridevio.imall.bean;

public class HomeBrand {
}
