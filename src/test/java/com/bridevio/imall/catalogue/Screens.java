package com.bridevio.imall.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ta.util.http.AsyncHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import imall.server.StubServer;

/**
 * Steps the catalogue tests share. The list screens refill the list their adapter shows on the
 * HTTP thread and tell the main thread afterwards, so a layout pass that ran during the refill
 * would read a list in mid-change. The steps that load a list therefore act while the backend is
 * held back, and let the main thread lay the screen out before the reply can come.
 */
final class Screens {
	private Screens() {
	}

	/** Does what loads a list, then lays the screen out before the backend may answer. */
	static void beforeReply(StubServer server, Runnable act) {
		synchronized (server.store()) {
			synchronized (AsyncHttpClient.REPLIES) {
				act.run();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** Starts a screen as Android does, laid out before the backend answers its first request. */
	static <T extends Activity> T start(StubServer server, Class<T> type, Intent intent) {
		Object[] started = new Object[1];
		beforeReply(server, () -> started[0] = Robolectric.buildActivity(type, intent).setup().get());
		return type.cast(started[0]);
	}

	/** Starts a screen with the string extras its caller gives, as key, value, key, value... */
	static <T extends Activity> T open(StubServer server, Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return start(server, type, intent);
	}

	/** Starts the screen that the last step opened, with the extras its caller gave. */
	static <T extends Activity> T next(StubServer server, Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getName() + ", started " + intent.getComponent().getClassName());
		}
		return start(server, type, intent);
	}

	/** What the popup window last shown holds. */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The text of a view in row i of a list, as its adapter draws it. */
	static String row(AdapterView<?> list, int i, int textId) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(textId)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
