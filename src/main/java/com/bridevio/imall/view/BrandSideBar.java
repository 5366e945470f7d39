/*
 * Draws the 26 letters evenly down its height and maps each touch's y to a letter slot. Down and
 * move events report a letter only when the slot changes, and draw it in red; up or cancel clears
 * the choice. It claims every touch, so the whole gesture stays with the bar.
 */
package com.bridevio.imall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A column of the letters A to Z. Touching or sliding over it reports each letter the finger
 * reaches to the listener and shows it in the text view; letting go hides the text view.
 */
public class BrandSideBar extends View {

	protected static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mLetterHeight;
	private int mChoose = -1;
	private TextView mTextView;
	private OnTouchingLetterChangedListener mListener;

	public BrandSideBar(Context context) {
		this(context, null);
	}

	public BrandSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Each slot asks for 1.5 times the text size; onMeasure sizes the bar from this, 26 slots
		// high and 1.5 slots wide.
		mLetterHeight = mPaint.getTextSize() * 1.5f;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (mLetterHeight * 1.5f), widthMeasureSpec),
				resolveSize((int) (mLetterHeight * LETTERS.length), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Slots divide the actual height, so the letters spread evenly even when the parent gives
		// a height other than the measured one.
		float height = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.RED : Color.DKGRAY);
			// Subtracting half of ascent plus descent centres the glyph vertically on the slot's
			// middle.
			canvas.drawText(LETTERS[i], getWidth() / 2f, height * i + height / 2
					- (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same division as onDraw: e.g. height 520 gives 20 px slots, so y = 45 is index 2, "C". A
		// finger dragged far enough past either end gives an index outside 0 to 25, which is
		// ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Moves within one slot are dropped, so the listener fires once per letter reached.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextView != null) {
					mTextView.setText(LETTERS[index]);
					mTextView.setVisibility(VISIBLE);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// -1 matches no slot, so all letters draw grey again and the next touch reports even
			// the letter chosen last.
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(INVISIBLE);
			}
			invalidate();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
