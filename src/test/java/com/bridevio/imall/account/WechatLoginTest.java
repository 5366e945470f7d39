/*
 * Simulates two WeChat sign-ins with the same auth code. The first has no linked account, so the
 * code screen opens in bind_wechat mode. After the phone's code is checked, it reports that no
 * account is linked and moves to RegActivity, whose registration stores the WeChat code on the new
 * user. With the token cleared, the second sign-in logs in directly as that user.
 */
package com.bridevio.imall.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.GetCodeActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.RegActivity;
import com.bridevio.imall.activity.wxapi.WXEntryActivity;
import com.bridevio.imall.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WechatLoginTest extends AppTestBase {

	/** WeChat hands its sign-in answer to WXEntryActivity (the stand-in's extras). */
	private static void wechatAnswers(String authCode) {
		// An errcode of 0 is the success case. The activity is only set up, and whatever it starts
		// is read from the application's queue.
		Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", authCode);
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
	}

	@Test
	public void anUnboundWechatBindsANewPhoneAccountAndThenLogsInDirectly() throws Exception {
		wechatAnswers("wx_auth_7");
		// The binding screen starts after an asynchronous exchange, so the queue is peeked until
		// the intent appears.
		waitUntil("the binding screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = nextStarted();
		assertEquals("bind_wechat", next.getStringExtra("type"));
		GetCodeActivity bind = Robolectric.buildActivity(GetCodeActivity.class, next).setup().get();
		((EditText) bind.findViewById(R.id.et_phone)).setText("13900000003");
		bind.findViewById(R.id.tv_get_code).performClick();
		waitUntil("the code", () -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.et_code)).setText(Sms.code(server, "13900000003"));
		bind.findViewById(R.id.btn_next).performClick();
		// The code check finds no account tied to this WeChat sign-in, shows that toast and starts
		// registration.
		waitUntil("no account yet", () -> "还没有关联的账号".equals(ShadowToast.getTextOfLatestToast()));
		next = nextStarted();
		assertEquals(RegActivity.class.getName(), next.getComponent().getClassName());

		RegActivity reg = Robolectric.buildActivity(RegActivity.class, next).setup().get();
		((EditText) reg.findViewById(R.id.et_user_name)).setText("wx_wang");
		((EditText) reg.findViewById(R.id.et_password)).setText("secret77");
		((EditText) reg.findViewById(R.id.et_password_again)).setText("secret77");
		reg.findViewById(R.id.btn_send).performClick();
		waitUntil("the binding", reg::isFinishing);
		synchronized (server.store()) {
			// The auth code becomes the new user's wechat_id, which the second sign-in relies on.
			assertEquals("wx_auth_7", server.store().find("users", "phone_mob", "13900000003").get("wechat_id").getAsString());
		}

		// Clearing the token makes the second answer a fresh login, so any token found afterwards
		// can only come from it.
		Constant.TOKEN = "";
		wechatAnswers("wx_auth_7");
		waitUntil("the login", () -> "微信登录成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.store()) {
			assertEquals("wx_wang", server.store().userByToken(Constant.TOKEN).get("user_name").getAsString());
		}
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
