package com.bridevio.imall.util;

/**
 * Gesture callbacks. In onFling, mX and mY are distances moved from sX and sY, not absolute
 * positions.
 */
public interface OnGestureListener {

	/**
	 * Gesture onFling callback
	 * 
	 * @param sX
	 *            start x
	 * @param sY
	 *            start y
	 * @param mX
	 *            move x diff
	 * @param mY
	 *            move y diff
	 */
	public void onFling(float sX, float sY, float mX, float mY);

	/**
	 * Gesture onScale callback
	 * 
	 * @param factor
	 *            scale factor
	 * @param centerX
	 *            center x
	 * @param centerY
	 *            center y
	 */
	public void onScale(float factor, float centerX, float centerY);

	/**
	 * Gesture onDrag callback
	 * 
	 * @param x
	 *            drag x
	 * @param y
	 *            drag y
	 */
	public void onDrag(float x, float y);

}
