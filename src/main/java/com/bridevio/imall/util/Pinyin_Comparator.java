package com.bridevio.imall.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders Chinese names by their pinyin, as the Chinese collator does (e.g. 安徽 before 北京).
 */
public class Pinyin_Comparator implements Comparator<String> {

	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(String o1, String o2) {
		return collator.compare(o1, o2);
	}
}
