package com.bridevio.imall.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "no network" banner of the chat list: a warning text with a spinner shown while the app
 * tries to reconnect. It starts hidden; the screen shows it when the network goes.
 */
public class NetWarnView extends LinearLayout {

	private final ProgressBar mProgress;
	private final TextView mText;

	public NetWarnView(Context context) {
		this(context, null);
	}

	public NetWarnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFFFFE0E0);
		int padding = BGAFlowLayout.dp2px(context, 8);
		setPadding(padding, padding, padding, padding);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(GONE);
		addView(mProgress);
		mText = new TextView(context);
		mText.setTextColor(Color.DKGRAY);
		mText.setPadding(padding, 0, 0, 0);
		addView(mText);
		setVisibility(GONE);
	}

	public void setNetWarnText(String text) {
		mText.setText(text);
	}

	/**
	 * true shows the spinner: a reconnect is under way.
	 */
	public void reconnect(boolean reconnecting) {
		mProgress.setVisibility(reconnecting ? VISIBLE : GONE);
	}

	public void hideWarnBannerView() {
		setVisibility(GONE);
	}
}
