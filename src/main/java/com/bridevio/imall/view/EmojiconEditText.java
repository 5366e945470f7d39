package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * The chat text box. Emoji are inserted as Unicode characters, so its text is sent as it stands.
 */
public class EmojiconEditText extends EditText {

	private InputConnection mInputConnection;

	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		mInputConnection = super.onCreateInputConnection(outAttrs);
		return mInputConnection;
	}

	/**
	 * The connection the keyboard uses, or a new one when no keyboard has asked yet; the emoji
	 * panel sends its delete key through it.
	 */
	public InputConnection getInputConnection() {
		if (mInputConnection == null) {
			onCreateInputConnection(new EditorInfo());
		}
		return mInputConnection;
	}

	public CharSequence getEmojiconTextString() {
		return getText().toString();
	}
}
