package com.bridevio.imall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;

import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.service.GetDefaultDataService;
import com.bridevio.imall.service.UpdateVersionService;
import com.bridevio.imall.util.ChattingSession;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.IMManager;
import com.ta.util.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import imall.server.StubServer;

/**
 * Runs the app as the manifest joins it (MyApplication first) against a fresh backend replacement
 * on a loopback port. The port is picked once per JVM and handed to the app through the setting
 * that util.Constant reads (system property imall.server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	private static Object gate = new Object();

	static {
		if (System.getProperty("imall.server") == null) {
			try (ServerSocket s = new ServerSocket(0)) {
				System.setProperty("imall.server", "http://127.0.0.1:" + s.getLocalPort());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Before
	public void startServer() throws IOException {
		String host = System.getProperty("imall.server");
		server = StubServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
		gate = server.store();
		// A new test is a new app process: the statics that a login fills start empty again.
		Constant.TOKEN = Constant.USER_ID = Constant.USER_NAME = Constant.USER_HEAD = Constant.USER_PHONE = "";
		Constant.UPLOAD_TOKEN = Constant.SHOPPINGCART_NUM = "";
		IMManager.getInstance().exit();
		IMManager.getInstance().setCanBeConn(true);
		ChattingSession.getinstance().deleteObservers();
		hostBindsServices();
	}

	/** Logs in as the seeded user demo/123456 through LoginActivity, as a user does. */
	protected static void signIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user_name)).setText("demo");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil("the login", login::isFinishing);
		// The sign-in opens the main screen when none is up: the test's own steps start after it.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/**
	 * The host's part in bindService: Android creates the service and hands the connection the
	 * binder that onBind returns, or never calls it back when onBind returns null.
	 */
	private static void hostBindsServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Service> type : Arrays.asList(UpdateVersionService.class, GetDefaultDataService.class)) {
			ComponentName name = new ComponentName(app, type);
			IBinder binder = Robolectric.buildService(type).create().get().onBind(new Intent().setComponent(name));
			if (binder == null) {
				shadowOf(app).declareComponentUnbindable(name);
			} else {
				shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
			}
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive on worker threads). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// The app changes its lists on the HTTP threads and tells them on the main looper, as
			// the original client did: the looper runs while no reply is being handed over.
			synchronized (gate) {
				synchronized (AsyncHttpClient.REPLIES) {
					shadowOf(Looper.getMainLooper()).idle();
					if (condition.getAsBoolean()) {
						return;
					}
				}
			}
			pause(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper once, while no reply is being handed over. */
	public static void idleMain() {
		synchronized (gate) {
			synchronized (AsyncHttpClient.REPLIES) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
