/*
 * Walks through registration. The register link opens the code screen, whose agreement link loads
 * the protocol page in a WebView. A new phone's SMS code is then checked and leads to RegActivity.
 * A mismatched password pair is refused at once, and a matching pair registers the account.
 * Constant.TOKEN then belongs to the new user, whose name, phone and password the server has
 * stored.
 */
package com.bridevio.imall.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.GetCodeActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.RegActivity;
import com.bridevio.imall.activity.home.WebActivity;
import com.bridevio.imall.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

	@Test
	public void aCheckedCodeLeadsToRegistrationAndTheNewAccountIsLoggedIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		GetCodeActivity code = Robolectric.buildActivity(GetCodeActivity.class, nextStarted()).setup().get();
		code.findViewById(R.id.tv_agreement).performClick();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();
		// getLastLoadedUrl reports the URL given to the WebView, here Constant.html_url with the
		// protocol fragment, without fetching anything.
		assertEquals(Constant.html_url + "#protocol/~hidden=true", shadowOf((WebView) web.findViewById(R.id.webkit)).getLastLoadedUrl());

		((EditText) code.findViewById(R.id.et_phone)).setText("13900000002");
		code.findViewById(R.id.tv_get_code).performClick();
		waitUntil("the code", () -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) code.findViewById(R.id.et_code)).setText(Sms.code(server, "13900000002"));
		code.findViewById(R.id.btn_next).performClick();
		// The peek does not consume the intent, so nextStarted still returns the activity the code
		// check launched.
		waitUntil("the check", () -> shadowOf(code).peekNextStartedActivity() != null);
		Intent next = nextStarted();
		assertEquals(RegActivity.class.getName(), next.getComponent().getClassName());

		RegActivity reg = Robolectric.buildActivity(RegActivity.class, next).setup().get();
		((EditText) reg.findViewById(R.id.et_user_name)).setText("driver_li");
		((EditText) reg.findViewById(R.id.et_password)).setText("secret88");
		((EditText) reg.findViewById(R.id.et_password_again)).setText("secret89");
		reg.findViewById(R.id.btn_send).performClick();
		// The mismatch is caught before any request, so the toast is already there without
		// waiting.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.et_password_again)).setText("secret88");
		reg.findViewById(R.id.btn_send).performClick();
		// The screen finishes once the registration reply has been handled, so the token below is
		// the new session.
		waitUntil("the registration", reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Looking the user up by the current token ties the session to the account just created,
		// along with the phone proved by the code.
		synchronized (server.store()) {
			com.google.gson.JsonObject user = server.store().userByToken(Constant.TOKEN);
			assertEquals("driver_li", user.get("user_name").getAsString());
			assertEquals("13900000002", user.get("phone_mob").getAsString());
			assertEquals("secret88", user.get("password").getAsString());
		}
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
