package com.bridevio.imall.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.SettingActivity;
import com.bridevio.imall.dialog.VersionDialog;
import com.bridevio.imall.service.UpdateVersionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateCheckTest extends AppTestBase {

	@Test
	public void aNewerVersionIsOfferedAndTheSameVersionIsCurrent() throws Exception {
		setLevel("2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Android creates the service when MainActivity binds it; it checks the version then.
		Robolectric.buildService(UpdateVersionService.class).create();
		waitUntil("the update offer", () -> offer(main) != null);
		assertEquals("新增短信登录", ((TextView) offer(main).findViewById(R.id.version_update_content)).getText().toString());

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		waitUntil("the version row", () -> "发现新版本".equals(((TextView) setting.findViewById(R.id.tv_version_tip)).getText().toString()));
		setting.findViewById(R.id.layout_verson).performClick();
		waitUntil("the update offer", () -> offer(setting) != null);

		setLevel("1");
		SettingActivity current = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The reply has been read once the screen holds its Version (isUpdate says "current" until then).
		java.lang.reflect.Field version = SettingActivity.class.getDeclaredField("version");
		version.setAccessible(true);
		waitUntil("the version reply", () -> {
			try {
				return version.get(current) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		current.findViewById(R.id.layout_verson).performClick();
		assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
	}

	/** The data file's app version: "1" is the app's own versionCode. */
	private void setLevel(String level) {
		synchronized (server.store()) {
			server.store().section("app_version").addProperty("level", level);
			server.store().section("app_version").addProperty("description", "新增短信登录");
		}
	}

	/** The update dialog that screen shows (a dialog's context wraps the activity that made it). */
	private static Dialog offer(Activity screen) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof VersionDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen) {
				return d;
			}
		}
		return null;
	}
}
