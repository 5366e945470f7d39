package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The refund timeline's message text: a plain TextView, one line per "\n" of its text.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
