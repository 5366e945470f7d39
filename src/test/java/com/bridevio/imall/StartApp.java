package com.bridevio.imall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bridevio.imall.activity.GuideActivity;
import com.bridevio.imall.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: launches the app under Robolectric as Android does (the manifest's
 * Application, then its LAUNCHER activity) against the backend replacement, and plays the host's
 * part: it runs the main looper, starts each activity and service the app asks for, prints each
 * activity it reaches and saves a PNG of it under target/screens. On the first run it taps the
 * guide's start button as a new user does; a second launch in the same process shows a later run.
 * Not part of the test suite (surefire excludes it).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestBase {
	private int shots;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("[start] backend replacement on " + server.base());
		for (int run = 1; run <= 2; run++) {
			System.out.println("[start] launch " + run);
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity last = null;
			long quietUntil = System.currentTimeMillis() + 8000;
			while (System.currentTimeMillis() < quietUntil) {
				if (intent != null) {
					last = open(intent);
					quietUntil = System.currentTimeMillis() + 8000;
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
				Intent service;
				while ((service = shadowOf(app).getNextStartedService()) != null) {
					startService(service);
				}
				intent = shadowOf(app).getNextStartedActivity();
				if (intent == null && last instanceof GuideActivity && System.currentTimeMillis() > quietUntil - 5000) {
					// The one step a person takes on a first run: the guide's start button.
					System.out.println("[start] user taps the guide's start button");
					last.findViewById(R.id.btn_start).performClick();
					last = null;
				}
			}
			if (last != null) {
				shot(last);
			}
		}
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("[start] activity " + type.getName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		shot(activity);
		return activity;
	}

	private void startService(Intent intent) {
		if (intent.getComponent() == null) {
			intent = new Intent(intent).setComponent(RuntimeEnvironment.getApplication().getPackageManager()
					.resolveService(intent, 0).getComponentInfo().getComponentName());
		}
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			System.out.println("[start] service " + type.getName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		} catch (Exception e) {
			System.out.println("[start] service " + intent + " not started: " + e);
		}
	}

	private void shot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] screenshot " + file);
	}
}
