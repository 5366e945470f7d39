/*
 * Adds swipe-right-to-close on top of BaseNoGestureActivity. Every touch event reaching the window
 * is copied to a GestureDetector before normal dispatch, and the detector's onScroll callback
 * decides whether the drag is long and flat enough to finish the screen. The other gesture
 * callbacks do nothing.
 */
package com.bridevio.imall.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 界面基类：在BaseNoGestureActivity之上加了向右滑动返回
 */
public class BaseActivity extends BaseNoGestureActivity implements GestureDetector.OnGestureListener {

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGestureDetector = new GestureDetector(this, this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's return value is ignored, so child views still receive and handle the same
		// event as usual.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 向右滑过屏幕宽度的三分之一、且竖直方向移动不多时关闭界面
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 == null || isFinishing()) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = Math.abs(e2.getY() - e1.getY());
		// The threshold is a third of the width by integer division: on a 1080-pixel screen it is
		// 360. A drag of dx 400, dy 150 closes the screen because 150 < 200, while dy 250 does
		// not. Leftward drags give a negative dx and never pass.
		if (dx > getResources().getDisplayMetrics().widthPixels / 3 && dy < dx / 2) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
