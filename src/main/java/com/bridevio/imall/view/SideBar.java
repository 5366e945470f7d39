package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter column of a list: touching a letter moves the list to the first row the list's
 * adapter (a SectionIndexer) gives for that letter, and shows the letter in the text view.
 */
public class SideBar extends BrandSideBar {

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(final ListView listView) {
		setOnTouchingLetterChangedListener(s -> {
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof SectionIndexer) {
				int position = ((SectionIndexer) adapter).getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
	}
}
