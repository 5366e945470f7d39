package com.bridevio.imall.bean;

public class AreaData {
	public static class Child {
	}
}
