package com.bridevio.imall.account;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import imall.server.StubServer;

/** What the user reads on the phone: the last code the SMS gateway stand-in sent (/admin/sms). */
final class Sms {
	private Sms() {
	}

	static String code(StubServer server, String phone) throws Exception {
		try (InputStream in = new URL(server.base() + "/admin/sms?phone=" + phone).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("code");
		}
	}
}
