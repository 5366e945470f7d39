/*
 * Tip dialog with a message and one confirm button. The given effect animates the ll_main
 * container each time the dialog shows, and the confirm button closes the dialog and then notifies
 * the optional TipCallback.
 */
package com.bridevio.imall.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.R;

/**
 * 只有一个确定按钮的提示Dialog
 */
public class TipsDialog extends BaseDialog implements View.OnClickListener {

	TextView tip;
	TextView yes;
	RelativeLayout ll_main;
	Effectstype effectstype;
	TipCallback mCallback;

	/**
	 * With isCancel false, back and outside touches do not close the dialog, so the confirm button
	 * is the only way out.
	 */
	public TipsDialog(Context context, Effectstype effect, boolean isCancel) {
		super(context);
		this.effectstype = effect;
		View v = getLayoutInflater().inflate(R.layout.dialog_tips, null, false);
		ll_main = (RelativeLayout) v.findViewById(R.id.ll_main);
		tip = (TextView) v.findViewById(R.id.tip_tv);
		yes = (TextView) v.findViewById(R.id.yes);
		yes.setOnClickListener(this);
		setContentView(v);
		setCancelable(isCancel);
		// 每次显示时播放出场效果
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// A null effect simply shows the dialog without animation.
				if (effectstype != null) {
					effectstype.getAnimator().start(ll_main);
				}
			}
		});
	}

	public void setCallBack(TipCallback callback) {
		mCallback = callback;
	}

	/**
	 * 设置提示内容
	 */
	public void setStatus(String str) {
		tip.setText(str);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yes) {
			// The dialog is dismissed before the callback runs, so the callback may safely open
			// another dialog.
			dismiss();
			if (mCallback != null) {
				mCallback.setOk();
			}
		}
	}

	public interface TipCallback {
		public void setOk();
	}
}
