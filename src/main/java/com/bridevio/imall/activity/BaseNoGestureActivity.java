/*
 * Base screen with shared helpers: a loading dialog, soft-keyboard show and hide, and jump
 * shortcuts. The dialog is created lazily, is shown at most once at a time and is dismissed on
 * destroy. The jump shortcuts build an Intent (optionally with a Bundle), start it plainly or for
 * a result, and optionally finish the current screen. mScreenWidth is read once in onCreate for
 * subclasses.
 */
package com.bridevio.imall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.dialog.LoadingDialog;

/**
 * 界面基类：读取框和界面跳转。没有滑动返回（有滑动返回的见BaseActivity）
 */
public class BaseNoGestureActivity extends FragmentActivity {

	protected Context mContext;
	/** 屏幕宽度(像素) */
	protected int mScreenWidth;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 显示读取框
	 */
	public void showLoading() {
		// The dialog is created on first use and then reused for the life of the screen.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		// Skipping when finishing avoids showing a dialog on a window that is going away; the
		// isShowing check keeps repeated calls from stacking shows.
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 显示带提示文字的读取框
	 */
	public void showLoadingWithTips(String tips) {
		// showLoading runs first so loadingDialog is non-null before the tips are added.
		showLoading();
		loadingDialog.addTips(tips);
	}

	/**
	 * 隐藏读取框
	 */
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 弹出软键盘
	 */
	public void showSoftKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog is not left attached to the window being
		// destroyed.
		hideLoading();
		super.onDestroy();
	}

	/**
	 * 跳转界面
	 *
	 * @param isFinish 是否关闭当前界面
	 */
	public void gotoActivity(Context context, Class<?> cls, boolean isFinish) {
		gotoActivityWithData(context, cls, null, isFinish);
	}

	/**
	 * 带数据跳转界面
	 */
	public void gotoActivityWithData(Context context, Class<?> cls, Bundle bundle, boolean isFinish) {
		// context is only used to build the Intent; the start itself always goes through this
		// activity.
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		// finish runs after the start call, so the new screen is launched from this one before it
		// closes.
		if (isFinish) {
			finish();
		}
	}

	/**
	 * 跳转界面并等待返回结果
	 */
	public void gotoActivityForResult(Context context, Class<?> cls, int requestCode, boolean isFinish) {
		gotoActivityWithDataForResult(context, cls, null, requestCode, isFinish);
	}

	/**
	 * 带数据跳转界面并等待返回结果
	 */
	public void gotoActivityWithDataForResult(Context context, Class<?> cls, Bundle bundle, int requestCode,
			boolean isFinish) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The reply arrives in this activity's onActivityResult with the same requestCode.
		startActivityForResult(intent, requestCode);
		if (isFinish) {
			finish();
		}
	}

	/**
	 * 跳转界面，并关闭当前界面以外的所有界面
	 */
	public void gotoActivityWithFinishOtherAll(Context context, Class<?> cls, boolean isFinish) {
		// Loops over an array copy of tagStack, so the loop does not depend on the stack changing
		// while activities finish. This activity is skipped and then makes the jump itself,
		// closing as well when isFinish is true.
		for (Activity activity : MyApplication.tagStack.toArray(new Activity[0])) {
			if (activity != this) {
				activity.finish();
			}
		}
		gotoActivity(context, cls, isFinish);
	}
}
