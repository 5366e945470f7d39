package com.bridevio.imall.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

/**
 * Storage paths, screen sizes and version name.
 */
public class CommonUtil {

	private Context mContext;

	public CommonUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * The external storage root, without a trailing separator; the app's files folder when no
	 * external storage is mounted.
	 */
	public String getSDCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return mContext.getFilesDir().getAbsolutePath();
	}

	/**
	 * The app's database file of that name; its folder is created when missing, so it can be
	 * opened with openOrCreateDatabase.
	 */
	public File getDataBaseFile(String name) {
		File file = mContext.getDatabasePath(name);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return file;
	}

	/**
	 * versionName of the installed package, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 屏幕宽度（像素） */
	public static int getWidthPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** dp 转 px，四舍五入 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Sets the window's alpha: below 1 dims the screen behind a popup, 1 restores it.
	 */
	public static void setBgAlpah(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}
}
