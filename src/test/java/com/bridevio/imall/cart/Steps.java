package com.bridevio.imall.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

/** Following the app from screen to screen. */
final class Steps {
	private Steps() {
	}

	/** The next activity the app started (null when none). */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static boolean started() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	/** The caller gets what the finished screen set as its result. */
	static void back(Activity caller, Intent started, Activity child) {
		shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
