package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A panel shown in the chat footer's bottom area; ChattingFooter calls onResume when it shows the
 * panel and onPause when it hides it.
 */
public abstract class ChatFooterPanel extends LinearLayout {

	public ChatFooterPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setOnEmojiItemClickListener(EmojiGrid.OnEmojiItemClickListener listener);

	public abstract void onResume();

	public abstract void onPause();
}
