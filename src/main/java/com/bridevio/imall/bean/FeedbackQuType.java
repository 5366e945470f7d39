package com.bridevio.imall.bean;

public class FeedbackQuType {
	public static class DataEntity {
		public static class TypeListEntity {
		}
	}
}
