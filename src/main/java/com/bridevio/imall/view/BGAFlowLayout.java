/*
 * onMeasure and onLayout walk the visible children with the same wrapping rule, so the lines
 * measured are the lines laid out. A child joins the current line unless it is not first there and
 * would pass the content width; gone children take no space. A child wider than the content width
 * is given only that width.
 */
package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when the next child does not fit,
 * with a gap between children and between lines.
 */
public class BGAFlowLayout extends ViewGroup {

	private final int mGap;

	public BGAFlowLayout(Context context) {
		this(context, null);
	}

	public BGAFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGap = dp2px(context, 8);
	}

	public static int dp2px(Context context, float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
				context.getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit every child stays on one line.
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = Math.min(child.getMeasuredWidth(), maxWidth);
			// x > 0 keeps an over-wide first child on its line instead of opening an empty line
			// before it.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + mGap;
				lineHeight = 0;
			}
			x += w + mGap;
			// x holds a trailing gap after each child; subtracting it gives the line's right edge.
			// E.g. two 40 px children: x = 96, width 88.
			usedWidth = Math.max(usedWidth, x - mGap);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The final width, so lines wrap at the width the view actually got.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = Math.min(child.getMeasuredWidth(), maxWidth);
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + mGap;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y,
					getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + mGap;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
