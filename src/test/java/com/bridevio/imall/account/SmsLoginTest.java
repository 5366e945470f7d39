/*
 * Covers logging in by SMS code with a phone that has no account. A too-short number is refused
 * locally and a wrong code is refused by the server. The right code logs in and shows a prompt to
 * set a password, and the server then stores that password on the record for the phone. The
 * session token is finally checked to belong to that same phone.
 */
package com.bridevio.imall.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.GetCodeActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SmsLoginTest extends AppTestBase {

	/**
	 * Finds the set-password dialog by its edt_withdrawal field among the dialogs still showing.
	 * Returns null while there is none, which lets the wait poll it.
	 */
	private static Dialog prompt() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.edt_withdrawal) != null) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void aNewPhoneLogsInWithItsCodeAndSetsAPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_code_login).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		GetCodeActivity code = Robolectric.buildActivity(GetCodeActivity.class, next).setup().get();
		EditText phone = code.findViewById(R.id.et_phone);
		EditText captcha = code.findViewById(R.id.et_code);
		phone.setText("1390000");
		code.findViewById(R.id.tv_get_code).performClick();
		// A seven-digit number fails the format check before any request, so the toast is there at
		// once.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		phone.setText("13900000001");
		code.findViewById(R.id.tv_get_code).performClick();
		waitUntil("the code", () -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Types a code that always differs from the sent one: 111111 if the real code is 000000,
		// otherwise 000000.
		captcha.setText("000000".equals(Sms.code(server, "13900000001")) ? "111111" : "000000");
		code.findViewById(R.id.btn_next).performClick();
		waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		captcha.setText(Sms.code(server, "13900000001"));
		code.findViewById(R.id.btn_next).performClick();
		waitUntil("the set-password prompt", () -> prompt() != null);
		Dialog prompt = prompt();
		((EditText) prompt.findViewById(R.id.edt_withdrawal)).setText("abc12345");
		prompt.findViewById(R.id.btn_determine).performClick();
		waitUntil("the login", code::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The stored password is polled on the server's record, found by phone under the lock,
		// because the finished login alone does not show it was saved.
		waitUntil("the new password", () -> {
			synchronized (server.store()) {
				return "abc12345".equals(server.store().find("users", "phone_mob", "13900000001").get("password").getAsString());
			}
		});
		synchronized (server.store()) {
			assertEquals("13900000001", server.store().userByToken(Constant.TOKEN).get("phone_mob").getAsString());
		}
	}
}
