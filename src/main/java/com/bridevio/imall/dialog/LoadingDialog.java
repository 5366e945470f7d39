/*
 * Full-window loading overlay: the constructor inflates the loading layout, starts its frame
 * animation at once, and centres an undimmed window that fills its parent, while addTips sets the
 * message text.
 */
package com.bridevio.imall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;

public class LoadingDialog extends Dialog {

	private Context mContext;
	private LayoutInflater inflater;
	private TextView txtTips;
	private WindowManager.LayoutParams lp;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_loading, null);
		setContentView(layout);
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// No dimming behind the dialog and a fully opaque window; these edits reach the window
		// through setAttributes below.
		lp.dimAmount = 0.0f;
		lp.alpha = 1;

		ImageView img = (ImageView) layout.findViewById(R.id.img);
		// The cast needs the img view's drawable to be an AnimationDrawable; it starts playing
		// before the dialog is ever shown.
		AnimationDrawable animationDrawable = (AnimationDrawable) img
				.getDrawable();
		animationDrawable.start();

		txtTips = (TextView) layout.findViewById(R.id.loading_tip);
		getWindow().setAttributes(lp);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setCancelable(true);
	}

	public void addTips(String tips) {
		txtTips.setText(tips);
	}
}
