/*
 * Builds the string for one code point. Code points above U+FFFF become two chars, and invalid
 * ones make Character.toChars throw IllegalArgumentException.
 */
package com.bridevio.imall.bean;

/**
 * 一个表情：由 Unicode 码点生成的字符串
 */
public class Emojicon {

	private String emoji;

	public static Emojicon fromCodePoint(int codePoint) {
		Emojicon emojicon = new Emojicon();
		emojicon.emoji = new String(Character.toChars(codePoint));
		return emojicon;
	}

	public String getEmoji() {
		return emoji;
	}
}
