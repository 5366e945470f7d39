/*
 * Two-button prompt: initUI builds it from the constructor, setTip fills the message and both
 * button labels, setYesColor recolours the yes label, and each tap forwards to the Callback before
 * dismissing.
 */
package com.bridevio.imall.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;

/**
 * TextViewDialog
 * 
 */
public class TextViewDialog extends BaseDialog implements View.OnClickListener {

	TextView cancel;
	TextView yes;
	TextView tv_code;
	Button add_btn;
	Button dec_btn;
	Context context;
	String id;
	/**
	 * Starts null and is set only through setCallback, which must run before either button is
	 * tapped because onClick calls it without a check.
	 */
	Callback mCallback = null;

	public TextViewDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void setTip(String strTip, String canceData, String determineData) {
		tv_code.setText(strTip);
		cancel.setText(canceData);
		yes.setText(determineData);
	}

	public void setYesColor(String color) {
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on strings it cannot parse.
		yes.setTextColor(Color.parseColor(color));
	}

	public void initUI() {
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_textview_tip, null, false);
		// Both dimensions wrap the inflated content.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cancel = (TextView) v.findViewById(R.id.cancel);
		tv_code = (TextView) v.findViewById(R.id.tv_code);
		cancel.setOnClickListener(this);
		yes = (TextView) v.findViewById(R.id.yes);
		yes.setOnClickListener(this);
		addContentView(v, lp);
	}

	/**
	 * Adds an extra content view to the dialog.
	 * 
	 * @param view
	 *            the content
	 * @param params
	 *            the layout params
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// The callback runs before dismiss(), for both cancel and yes.
			mCallback.cancel();
			this.dismiss();
			break;
		case R.id.yes:
			mCallback.confirm();
			this.dismiss();
			break;
		}
	}

	public interface Callback {
		public void confirm();

		public void cancel();
	}
}
