package com.bridevio.imall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan screen's overlay: a square frame in the middle of the camera picture with the rest
 * darkened, a scan line across the frame, and the candidate points the decoder reports.
 */
public class QRcodeScanView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mFrame = new Rect();
	private List<ResultPoint> mPossibleResultPoints = new ArrayList<ResultPoint>();

	public QRcodeScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clears the reported points and draws the overlay again.
	 */
	public void drawViewfinder() {
		synchronized (this) {
			mPossibleResultPoints = new ArrayList<ResultPoint>();
		}
		invalidate();
	}

	/**
	 * Called from the decoding thread.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			mPossibleResultPoints.add(point);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int side = Math.min(width, height) * 3 / 5;
		mFrame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		mPaint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, mFrame.top, mPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mPaint);
		canvas.drawRect(0, mFrame.bottom, width, height, mPaint);

		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		canvas.drawRect(mFrame, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(mFrame.left + 4, mFrame.centerY() - 1, mFrame.right - 4, mFrame.centerY() + 1,
				mPaint);

		mPaint.setColor(Color.YELLOW);
		synchronized (this) {
			for (ResultPoint point : mPossibleResultPoints) {
				canvas.drawCircle(mFrame.left + point.getX(), mFrame.top + point.getY(), 6, mPaint);
			}
		}
	}
}
