package com.bridevio.imall.util;

import java.util.regex.Pattern;

/**
 * Input checks used before a form is sent.
 */
public class CheckUtil {

	/** 手机号：11位数字，1开头，第二位3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * True for a mainland mobile number: exactly 11 digits, starting with 1 and a second digit
	 * from 3 to 9, with nothing else (no spaces, no +86). Null is false.
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		return MOBILE.matcher(mobiles).matches();
	}
}
