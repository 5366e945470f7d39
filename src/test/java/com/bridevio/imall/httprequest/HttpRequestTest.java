/*
 * Exercises HttpRequest against the test server. post sends a POST carrying api_version and waits
 * until the listener records either the reply body or the error. Without a stored token,
 * usercenter/index answers errcode 106. After a session for the demo user is saved as the token
 * preference, it answers 0.
 */
package com.bridevio.imall.httprequest;

import static org.junit.Assert.assertEquals;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.Constant;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class HttpRequestTest extends AppTestBase {

	private String post(String path) {
		// The result is passed from the callback to the waiting test through an AtomicReference. A
		// failure is also turned into a non-null string, so the wait ends either way.
		final AtomicReference<String> body = new AtomicReference<>();
		HashMap<String, Object> map = new HashMap<>();
		map.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + path, "POST", map, MyApplication.getInstance(), new AsyncListener() {
			@Override
			public void onComplete(String content) {
				body.set(content);
			}

			@Override
			public void onException(Object error) {
				body.set("failed: " + error);
			}
		});
		waitUntil("the reply", () -> body.get() != null);
		return body.get();
	}

	@Test
	public void postsTheStoredTokenAndHandsTheReplyToTheListener() throws Exception {
		assertEquals(106, new JSONObject(post("usercenter/index")).getInt("errcode"));

		String token;
		synchronized (server.store()) {
			// The session is created directly in the store, under its lock, for the user found by
			// the name demo.
			token = server.store().newSession(server.store().userByNameOrPhone("demo"));
		}
		MyApplication.getInstance().getSharedPreferences().setString("token", token);
		JSONObject reply = new JSONObject(post("usercenter/index"));
		assertEquals(0, reply.getInt("errcode"));
	}
}
