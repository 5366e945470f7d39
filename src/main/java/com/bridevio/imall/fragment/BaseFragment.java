/*
 * Fragment base that provides a reusable loading dialog and activity-launch helpers. The helpers
 * can also finish the hosting activity, or every other activity tracked in MyApplication.tagStack.
 * The dialog is created lazily on first show and hidden in onDestroy.
 */
package com.bridevio.imall.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.dialog.LoadingDialog;

/**
 * 页面基类：读取框和界面跳转。等待结果的跳转由本页面接收结果
 */
public class BaseFragment extends Fragment {

	protected Context mContext;
	private LoadingDialog loadingDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext stays null until the fragment is attached.
		mContext = activity;
	}

	/**
	 * 显示读取框
	 */
	public void showLoading() {
		// A detached fragment has no activity to host the dialog, so nothing is shown.
		if (getActivity() == null) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		// Showing a dialog on a finishing activity can throw a window-token error. The isShowing
		// check stops a second show from stacking.
		if (!getActivity().isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 隐藏读取框
	 */
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Hiding before destruction stops the dialog outliving its window.
		hideLoading();
		super.onDestroy();
	}

	/**
	 * 跳转界面
	 *
	 * @param isFinish 是否关闭所在的界面
	 */
	public void gotoActivity(Context context, Class<?> cls, boolean isFinish) {
		gotoActivityWithData(context, cls, null, isFinish);
	}

	/**
	 * 带数据跳转界面
	 */
	public void gotoActivityWithData(Context context, Class<?> cls, Bundle bundle, boolean isFinish) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		if (isFinish) {
			// isFinish true requires the fragment to still be attached, since getActivity() is
			// used here.
			getActivity().finish();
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
		// Started through the fragment, so the result is delivered to this fragment's
		// onActivityResult.
		startActivityForResult(intent, requestCode);
		if (isFinish) {
			getActivity().finish();
		}
	}

	/**
	 * 关闭其他所有界面后跳转（所在的界面按 isFinish 关闭）
	 */
	public void gotoActivityWithFinishOtherAll(Context context, Class<?> cls, boolean isFinish) {
		// The stack is copied to an array first, so the loop works on a snapshot even if finishing
		// an activity changes tagStack.
		for (Activity activity : MyApplication.tagStack.toArray(new Activity[0])) {
			// The hosting activity is skipped here; whether it closes is left to isFinish in
			// gotoActivity.
			if (activity != getActivity()) {
				activity.finish();
			}
		}
		gotoActivity(context, cls, isFinish);
	}
}
