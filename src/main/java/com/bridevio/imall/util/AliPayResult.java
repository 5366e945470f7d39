package com.bridevio.imall.util;

import android.text.TextUtils;

/**
 * Reads the result string an Alipay-style payment hands back, of the form
 * resultStatus={9000};memo={...};result={...}. It only parses; it pays nothing.
 */
public class AliPayResult {

	private String resultStatus = "";
	private String result = "";

	public AliPayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/** The text between "key={" and the last "}". */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start != 0 || end < prefix.length()) {
			return "";
		}
		return content.substring(prefix.length(), end);
	}

	/** "9000" paid, "8000" being confirmed, "4000" failed, "6001" cancelled; "" when absent. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
