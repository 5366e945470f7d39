/*
 * Sets up app-wide state in onCreate: a static self reference, a preferences wrapper, a database
 * helper, the image loader, and a lifecycle callback that drops destroyed activities from the
 * shared stack. Activities are tracked only when a caller passes them to addActivity, and
 * finishActivity and finishAllActivity finish them from that stack. Chat is started and stopped
 * through IMManager, and isInitIM records the last of those calls.
 */
package com.bridevio.imall.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.bridevio.imall.db.ChatDBUtil;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.IMConnectionManager;
import com.bridevio.imall.util.IMManager;
import com.bridevio.imall.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

/**
 * 应用程序入口：全局的配置、数据库、Activity栈和聊天的开关
 */
public class MyApplication extends Application {

	/** 应用程序自己的配置文件名（与包名同名的配置文件不是这一个） */
	private static final String PREFERENCES_NAME = "imall_config";

	private static MyApplication instance;

	/** 已打开的Activity，最后打开的在栈顶；销毁时自动移除 */
	public static Stack<Activity> tagStack = new Stack<Activity>();

	/** 当前网络状态，0表示无网络（由IMConnectionManager更新） */
	public static int mNetWorkState;

	/** 聊天是否已初始化 */
	public boolean isInitIM = false;

	/** 图片压缩保存 */
	public ImageManager imgManager = new ImageManager();

	private SharedPreferencesUtil mSharedPreferences;
	private DBUtil dbUtil;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mSharedPreferences = new SharedPreferencesUtil(this, PREFERENCES_NAME);
		dbUtil = new DBUtil(this);
		// The returned loader is discarded. The call is made here for its effect with the
		// application context.
		BridevioImageLoader.getLoaer(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Only removal happens here. onActivityCreated is empty, so an activity never
				// passed to addActivity is not in the stack at all.
				tagStack.remove(activity);
			}
		});
		// 监听网络变化：记录网络状态，断网时断开聊天，联网时重连
		IMConnectionManager.init(this);
	}

	public SharedPreferencesUtil getSharedPreferences() {
		return mSharedPreferences;
	}

	public DBUtil getDbUtil() {
		return dbUtil;
	}

	/**
	 * 聊天记录数据库。每次返回新的对象，调用方用完后自行close
	 */
	public ChatDBUtil getChatDB() {
		return new ChatDBUtil(this);
	}

	/**
	 * 以当前时间命名的图片文件路径，用于保存待上传的图片
	 */
	public String getCurrentTime() {
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is the fallback.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The name is a millisecond timestamp of 17 digits. Two calls within the same millisecond
		// return the same path.
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
		return new File(dir, time + ".jpg").getPath();
	}

	/**
	 * 初始化聊天：以当前登录用户连接聊天服务
	 */
	public void initChat() {
		IMManager.getInstance().init(this);
		isInitIM = true;
	}

	/**
	 * 退出聊天：断开连接，重新登录前不再连接
	 */
	public void exitChat() {
		IMManager.getInstance().setCanBeConn(false);
		IMManager.getInstance().exit();
		isInitIM = false;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		// The contains check keeps an activity from being pushed twice.
		if (!tagStack.contains(activity)) {
			tagStack.add(activity);
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because the loop removes entries from tagStack. The class must
		// match exactly, so subclasses stay open.
		for (Activity activity : new ArrayList<Activity>(tagStack)) {
			if (activity.getClass().equals(cls)) {
				tagStack.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(tagStack)) {
			activity.finish();
		}
		// Cleared here at once, so the later destroy callbacks find nothing left to remove.
		tagStack.clear();
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		IMManager.getInstance().exit();
	}

	/**
	 * 图片压缩保存
	 */
	public static class ImageManager {

		/**
		 * 把图片压缩保存到文件
		 *
		 * @param bitmap 图片
		 * @param format 格式，null为JPEG
		 * @param path 保存路径
		 * @param maxKb 文件大小上限(KB)，0为不限
		 */
		public boolean compressToFile(Bitmap bitmap, Bitmap.CompressFormat format, String path, int maxKb) {
			// A null bitmap returns false before any file is touched.
			if (bitmap == null) {
				return false;
			}
			if (format == null) {
				format = Bitmap.CompressFormat.JPEG;
			}
			try {
				File file = new File(path);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				// Each pass rewrites the whole file at a quality 10 lower than the last. With
				// maxKb 200: quality 100 gives 350 KB, 90 gives 260 KB, 80 gives 190 KB and the
				// loop stops. If the limit is never met, the last pass runs at quality 10 and true
				// is still returned. PNG ignores quality, so with PNG every pass writes the same
				// size.
				int quality = 100;
				do {
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(format, quality, out);
					out.close();
					quality -= 10;
				} while (maxKb > 0 && file.length() > maxKb * 1024L && quality > 0);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
