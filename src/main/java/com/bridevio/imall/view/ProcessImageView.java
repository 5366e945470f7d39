package com.bridevio.imall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A chat image that can show its upload progress: the part not yet sent is shaded from the top,
 * with the percentage in the middle.
 */
public class ProcessImageView extends ImageView {

	private final Paint mShadePaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;
	private boolean mShowProgress;

	public ProcessImageView(Context context) {
		this(context, null);
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadePaint.setColor(0x99000000);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(BGAFlowLayout.dp2px(context, 14));
	}

	/**
	 * progress is a percentage, 0 to 100.
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setProgressVisibility(boolean visible) {
		mShowProgress = visible;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mShowProgress) {
			return;
		}
		canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - mProgress) / 100f, mShadePaint);
		canvas.drawText(mProgress + "%", getWidth() / 2f,
				getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
	}
}
