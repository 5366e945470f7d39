package com.bridevio.imall.util;

import android.content.res.Resources;

/**
 * dp to px for code that has no Context at hand: it uses the system display density.
 */
public class DensityUtil {

	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
