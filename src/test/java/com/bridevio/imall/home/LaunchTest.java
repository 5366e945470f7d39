/*
 * Follows the launch sequence across two Splash runs. With fresh preferences, Splash opens the
 * guide, and the guide's start button opens Main. A second Splash run caches the home page and,
 * after three seconds on the main looper, starts Main. That Main has four pager pages and shows
 * the seeded sale module.
 */
package com.bridevio.imall.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.GuideActivity;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.SplashActivity;
import com.bridevio.imall.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

	/**
	 * Returns the oldest started intent not yet read from the application shadow, removing it, or
	 * null when none is left.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstRunGoesThroughTheGuideAndLaterRunsStraightToMain() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent guide = nextStarted();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		guideActivity.findViewById(R.id.btn_start).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A later run: Splash caches the home page and opens Main after its pause.
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Main reads the cache that both Splash screens rewrite: their replies are all in first.
		waitUntil("the cached home page", () -> !MyApplication.getInstance().getDbUtil().QueyAllHomeSale().isEmpty()
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "AsyncHttpClient".equals(t.getName())));
		// Three seconds of main-looper time lets the delayed start of Main fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent main = nextStarted();
		// Other queued intents are skipped until one names MainActivity; null means the queue ran
		// out.
		while (main != null && !main.getComponent().getClassName().equals(MainActivity.class.getName())) {
			main = nextStarted();
		}
		assertTrue("Main opened", main != null);
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(4, ((ViewPager) mainActivity.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The home page shows what the backend replacement seeds before the test ends.
		waitUntil("the home page", () -> "美孚1号 限时特价".equals(((TextView) mainActivity.findViewById(R.id.tv_sale)).getText().toString()));
	}
}
