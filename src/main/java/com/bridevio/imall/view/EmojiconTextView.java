package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Chat text. Emoji travel as Unicode characters (see SmileyPanel), which the system font draws,
 * so this is a plain TextView.
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
