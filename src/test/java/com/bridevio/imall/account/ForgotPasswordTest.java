/*
 * Drives the password-reset flow through Robolectric activities. The login screen's
 * forgot-password link opens the code screen, where an unknown phone is refused and a known phone
 * is sent a code that the test reads back from the server. Checking that code leads to the
 * new-password screen. Each screen is built from the intent the previous one started, which
 * nextStarted takes from the application's queue. Two fresh logins then show that the old password
 * fails and the new one works.
 */
package com.bridevio.imall.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.GetCodeActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.UpdatePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTestBase {

	@Test
	public void aCodeSentToThePhoneResetsThePassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_password).performClick();
		// nextStarted removes the intent this click queued, so later peeks and gets see only
		// activities started after this point.
		GetCodeActivity code = Robolectric.buildActivity(GetCodeActivity.class, nextStarted()).setup().get();
		EditText phone = code.findViewById(R.id.et_phone);
		phone.setText("13900000009");
		code.findViewById(R.id.tv_get_code).performClick();
		// This number has no account on the server, so the code request must end in the refusal
		// toast before the same screen is reused with the known number.
		waitUntil("the refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		phone.setText("13800000000");
		code.findViewById(R.id.tv_get_code).performClick();
		waitUntil("the code", () -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) code.findViewById(R.id.et_code)).setText(Sms.code(server, "13800000000"));
		code.findViewById(R.id.btn_next).performClick();
		// The code check answers asynchronously. peekNextStartedActivity looks without consuming,
		// so nextStarted on the next line still receives the same intent.
		waitUntil("the check", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = nextStarted();
		assertEquals(UpdatePasswordActivity.class.getName(), next.getComponent().getClassName());

		UpdatePasswordActivity reset = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
		((EditText) reset.findViewById(R.id.et_new_pwd)).setText("newpass1");
		((EditText) reset.findViewById(R.id.et_new_pwd_again)).setText("newpass1");
		reset.findViewById(R.id.btn_save).performClick();
		// Waiting on isFinishing rather than on the toast makes sure the server's answer has been
		// handled before the toast is asserted.
		waitUntil("the reset", reset::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

		// The reset was reached by phone number, but these logins use the name demo, so they show
		// that both refer to the same account.
		assertEquals("用户名或密码错误", logIn("123456"));
		assertEquals("登录成功", logIn("newpass1"));
	}

	private String logIn(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user_name)).setText("demo");
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		// Clearing the last toast lets the wait below stop on this login's answer, not on an
		// earlier toast such as the reset success.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
