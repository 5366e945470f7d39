/*
 * Replaces each regex match in text with the character whose code point is the match's hexadecimal
 * digits.
 */
package com.bridevio.imall.util;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情代码转换
 */
public class ExpressionUtil {

	/**
	 * 把文字中符合regex的表情代码(如"0x1f600")换成对应的表情字符
	 */
	public static CharSequence getExpressionString(Context context, CharSequence text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			// Skips the two-character prefix, e.g. "0x1f600" parses as hex 1f600; non-hex digits
			// there throw NumberFormatException.
			String emoji = new String(Character.toChars(Integer.parseInt(matcher.group().substring(2), 16)));
			matcher.appendReplacement(result, Matcher.quoteReplacement(emoji));
		}
		matcher.appendTail(result);
		return result;
	}
}
