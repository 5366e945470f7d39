/*
 * Checks login from the main screen's account tab. The tab's login button starts LoginActivity, a
 * wrong password is refused, and the right one finishes that screen. The resumed main screen then
 * shows the logged-in layout with the account's name. A second MainActivity is built to show that
 * the next app start logs in silently, which the server records as a new token for the same user.
 */
package com.bridevio.imall.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void accountTabLogsInAndMainLogsInAgainAtTheNextStart() {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		// imageView4 switches the main screen to the account tab, whose login button is clicked
		// next.
		main.findViewById(R.id.imageView4).performClick();
		main.findViewById(R.id.btn_login).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is paused while the login screen runs, so the later resume plays out a
		// return from that screen.
		mc.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.et_user_name)).setText("13800000000");
		((EditText) login.findViewById(R.id.et_password)).setText("wrong1");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil("the login", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		mc.resume();
		// Waiting until the phone is stored makes sure the account reply has been handled before
		// the tab's views are read.
		waitUntil("the account counts", () -> "13800000000".equals(MyApplication.getInstance().getSharedPreferences().getString("user_phone")));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_islogin).getVisibility());
		assertEquals("demo", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());

		// The next start logs in again with the stored name and password: a new session.
		String first = Constant.TOKEN;
		Robolectric.buildActivity(MainActivity.class).setup();
		// Constant.TOKEN is a static shared by every screen, so a changed value shows that the new
		// MainActivity's own login has finished.
		waitUntil("the silent login", () -> !first.equals(Constant.TOKEN));
		// Every read of the server's store in these tests locks on the store itself, so a lookup
		// never overlaps a change the server makes.
		synchronized (server.store()) {
			assertEquals("demo", server.store().userByToken(Constant.TOKEN).get("user_name").getAsString());
		}
	}
}
