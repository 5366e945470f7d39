/*
 * Shows a list of emoji strings as seven-column centred text cells, with one extra delete cell at
 * the end. A tap is sent to the listener, either as the emoji's index and text or as a delete.
 */
package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of emoji with a delete key in its last cell. A tap on an emoji reports its index and
 * text, a tap on the delete key reports onEmojiDelClick.
 */
public class EmojiGrid extends GridView {

	private static final String DELETE_KEY = "\u232B";

	private OnEmojiItemClickListener mListener;

	public EmojiGrid(Context context, AttributeSet attrs, List<String> emojis) {
		super(context, attrs);
		setNumColumns(7);
		setGravity(Gravity.CENTER);
		// The copy keeps the caller's list unchanged, and the delete cell is always the last
		// entry.
		final List<String> cells = new ArrayList<String>(emojis);
		cells.add(DELETE_KEY);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, cells) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// simple_list_item_1 yields a TextView, which is centred in its cell here.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setGravity(Gravity.CENTER);
				return view;
			}
		});
		setOnItemClickListener((parent, view, position, id) -> {
			// With no listener set, taps are ignored.
			if (mListener == null) {
				return;
			}
			// Every other position equals the emoji's index in the list that was passed in.
			if (position == cells.size() - 1) {
				mListener.onEmojiDelClick();
			} else {
				mListener.onEmojiItemClick(position, cells.get(position));
			}
		});
	}

	public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
		mListener = listener;
	}

	public interface OnEmojiItemClickListener {
		void onEmojiItemClick(int emojiid, String emojiName);

		void onEmojiDelClick();
	}
}
