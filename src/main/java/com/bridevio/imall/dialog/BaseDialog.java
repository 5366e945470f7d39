/*
 * Dialog base that applies R.style.Dialog unless a theme is passed; subclasses set the content.
 */
package com.bridevio.imall.dialog;

import android.app.Dialog;
import android.content.Context;

import com.bridevio.imall.activity.R;

/**
 * 对话框基类：无标题、透明背景，内容由子类加入
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		// All dialogs built through this constructor share R.style.Dialog.
		super(context, R.style.Dialog);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
