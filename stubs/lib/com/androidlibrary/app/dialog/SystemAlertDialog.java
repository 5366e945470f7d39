/*
 * Stand-in for com.androidlibrary.app.dialog.SystemAlertDialog: a plain android.app.Dialog
 * built from a Context. Subclasses add their own content (IMExitDialog uses addContentView).
 */
package com.androidlibrary.app.dialog;

import android.app.Dialog;
import android.content.Context;

public class SystemAlertDialog extends Dialog {

	public SystemAlertDialog(Context context) {
		super(context);
	}
}
