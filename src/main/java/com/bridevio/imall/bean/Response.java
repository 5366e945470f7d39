package com.bridevio.imall.bean;

/**
 * 通用返回：errcode、errmsg 与 data（Gson 按 TypeToken 解析）
 */
public class Response<T> {

	private int errcode;
	private String errmsg;
	private T data;

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public T getData() {
		return data;
	}
}
