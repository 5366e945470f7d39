/*
 * Checks CheckUtil.isMobileNO against a valid eleven-digit number, a ten-digit one and one whose
 * second digit is 2.
 */
package com.bridevio.imall.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckUtilTest {

	@Test
	public void acceptsElevenDigitMobileNumbersOnly() {
		assertTrue(CheckUtil.isMobileNO("13812345678"));
		assertFalse(CheckUtil.isMobileNO("1381234567"));
		assertFalse(CheckUtil.isMobileNO("12812345678"));
	}
}
