/*
 * Stand-in for the maker's request-signing library, com.bridevio.share.lib.SignClient. The
 * original algorithm is not known; this one is deterministic; the backend replacement ignores it:
 *
 *   getFCNO()  a random nonce: 32 lower-case hex digits (a random UUID without dashes);
 *   getFCTS()  the current time in whole seconds since the epoch, as decimal text;
 *   getSign(params, fcno, fcts, context)
 *              = lower-case hex MD5 of the UTF-8 bytes of
 *                "k1=v1&k2=v2&...&__fcno=<fcno>&__fcts=<fcts>"
 *              with the params' keys in ascending String order and each value's toString().
 *              With no params the text is "__fcno=<fcno>&__fcts=<fcts>". The context is not used.
 */
package com.bridevio.share.lib;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class SignClient {

	private SignClient() {
	}

	public static String getFCNO() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getFCTS() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String getSign(HashMap<String, Object> params, String fcno, String fcts, Context context) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> kv : new TreeMap<String, Object>(params).entrySet()) {
			sb.append(kv.getKey()).append('=').append(kv.getValue()).append('&');
		}
		sb.append("__fcno=").append(fcno).append("&__fcts=").append(fcts);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
