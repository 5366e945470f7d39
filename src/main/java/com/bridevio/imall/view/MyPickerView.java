package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tyre size screen's picker; it picks as PickerView does.
 */
public class MyPickerView extends PickerView {

	public MyPickerView(Context context) {
		super(context);
	}

	public MyPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
