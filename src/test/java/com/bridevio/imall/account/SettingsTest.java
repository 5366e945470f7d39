/*
 * Drives the settings screen of a signed-in user against the server's demo record. The SMS switch
 * sets if_accept_msg to "0". The password change refuses a new password equal to the old one, then
 * saves a different one. Unbinding WeChat empties wechat_id, the about row opens its screen, and
 * logging out finishes the screen, clears the stored token and ends the session on the server.
 * Confirmation dialogs are answered by confirm, which matches them by their question text.
 */
package com.bridevio.imall.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.AboutActivity;
import com.bridevio.imall.activity.my.SettingActivity;
import com.bridevio.imall.activity.my.UpdatePasswordActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.Constant;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	@Test
	public void settingsChangeTheAccountAndLogOut() {
		signIn();
		JsonObject demo;
		// demo is fetched once and re-read through value after each step, always under the store's
		// lock.
		synchronized (server.store()) {
			demo = server.store().find("users", "user_name", "demo");
			// The demo record is given a WeChat id first, so the unbind step has something to
			// clear.
			demo.addProperty("wechat_id", "wx_demo");
		}
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		mc.get().findViewById(R.id.imageView4).performClick();
		View account = accountTab(mc.get());
		// On the account tab, btn_back opens SettingActivity, as the intent taken next shows.
		account.findViewById(R.id.btn_back).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();

		setting.findViewById(R.id.btn_sms).performClick();
		waitUntil("the message switch", () -> value(demo, "if_accept_msg").equals("0"));

		setting.findViewById(R.id.layout_update_password).performClick();
		UpdatePasswordActivity change = Robolectric.buildActivity(UpdatePasswordActivity.class, nextStarted()).setup().get();
		((EditText) change.findViewById(R.id.et_old_pwd)).setText("123456");
		((EditText) change.findViewById(R.id.et_new_pwd)).setText("123456");
		((EditText) change.findViewById(R.id.et_new_pwd_again)).setText("123456");
		change.findViewById(R.id.btn_save).performClick();
		// The equal-password check happens before any request, so the toast is asserted without
		// waiting.
		assertEquals("新密码不能与旧密码一致", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.et_new_pwd)).setText("654321");
		((EditText) change.findViewById(R.id.et_new_pwd_again)).setText("654321");
		change.findViewById(R.id.btn_save).performClick();
		waitUntil("the new password", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("654321", value(demo, "password"));

		setting.findViewById(R.id.btn_unbind_wechat).performClick();
		confirm("确定要解绑微信?");
		waitUntil("the unbinding", () -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", value(demo, "wechat_id"));

		setting.findViewById(R.id.layout_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted()).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());

		// The token is kept before logout so the server can be checked for that session
		// afterwards.
		String token = Constant.TOKEN;
		setting.findViewById(R.id.btn_exit).performClick();
		confirm("确定退出登录？");
		waitUntil("the logout", setting::isFinishing);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", MyApplication.getInstance().getSharedPreferences().getString("token"));
		synchronized (server.store()) {
			assertNull(server.store().userByToken(token));
		}
		// Pausing and resuming the main screen lets the account tab refresh; it now shows the
		// logged-out layout.
		mc.pause().resume();
		assertEquals(View.VISIBLE, account.findViewById(R.id.layout_unlogin).getVisibility());
	}

	/** The Account tab's view: the ViewPager's fourth page (FragmentPagerAdapter tags its pages). */
	private static View accountTab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView();
	}

	/**
	 * Reads the field of the given record under the store's lock, so every read sees the server's
	 * latest write.
	 */
	private String value(JsonObject user, String key) {
		synchronized (server.store()) {
			return user.get(key).getAsString();
		}
	}

	/**
	 * Scans every dialog shown so far, because dismissed ones stay in that list. It clicks yes
	 * only on a dialog that is still showing and whose tip_tv text matches. If none matches, it
	 * fails with an AssertionError naming the question.
	 */
	private static void confirm(String question) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && question.equals(((TextView) d.findViewById(R.id.tip_tv)).getText().toString())) {
				d.findViewById(R.id.yes).performClick();
				return;
			}
		}
		throw new AssertionError("no dialog asks " + question);
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
