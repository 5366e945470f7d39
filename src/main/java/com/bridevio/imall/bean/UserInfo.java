package com.bridevio.imall.bean;

public class UserInfo {
}
