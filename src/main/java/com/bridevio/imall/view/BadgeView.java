/*
 * A TextView made into a badge: the constructor gives it a red rounded background, white centred
 * text and 4 dp side padding. setBadgePosition turns a position constant into a gravity, which
 * only takes effect once the view has FrameLayout layout params, that is after it is added to a
 * FrameLayout.
 */
package com.bridevio.imall.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count in white on a red round badge. setBadgePosition places it in a corner or the centre of
 * its FrameLayout parent.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int[] GRAVITIES = { Gravity.TOP | Gravity.LEFT,
			Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
			Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// A radius far larger than any badge's half-height rounds the ends fully, giving a circle
		// or a pill.
		background.setCornerRadius(1000);
		setBackground(background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int padding = BGAFlowLayout.dp2px(context, 4);
		setPadding(padding, 0, padding, 0);
	}

	/**
	 * position is one of the POSITION_ constants.
	 */
	public void setBadgePosition(int position) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = GRAVITIES[position - 1];
			setLayoutParams(params);
		}
	}
}
