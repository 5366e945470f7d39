package com.bridevio.imall.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture for upload.
 */
public class PicUtils {

	/**
	 * Writes bitmap as a JPEG (quality 100) to a new file named by the current time in the app's
	 * cache folder and returns its absolute path. The bitmap is not recycled here.
	 */
	public static String save(Context context, Bitmap bitmap) throws IOException {
		File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		return file.getAbsolutePath();
	}
}
