package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bridevio.imall.bean.Emojicon;
import com.bridevio.imall.bean.People;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat footer's emoji panel: the People emoji set in a grid, built the first time it is shown.
 */
public class SmileyPanel extends ChatFooterPanel {

	private EmojiGrid mGrid;
	private EmojiGrid.OnEmojiItemClickListener mListener;

	public SmileyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnEmojiItemClickListener(EmojiGrid.OnEmojiItemClickListener listener) {
		mListener = listener;
		if (mGrid != null) {
			mGrid.setOnEmojiItemClickListener(listener);
		}
	}

	@Override
	public void onResume() {
		if (mGrid == null) {
			List<String> emojis = new ArrayList<String>();
			for (Emojicon emojicon : People.DATA) {
				emojis.add(emojicon.getEmoji());
			}
			mGrid = new EmojiGrid(getContext(), null, emojis);
			mGrid.setOnEmojiItemClickListener(mListener);
			addView(mGrid, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onPause() {
		// The grid holds nothing to release; it stays for the next showing.
	}
}
