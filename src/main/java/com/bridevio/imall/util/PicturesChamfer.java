package com.bridevio.imall.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads picked pictures into bytes and decodes them.
 */
public class PicturesChamfer {

	/**
	 * Reads the whole stream and closes it.
	 */
	public static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		return outStream.toByteArray();
	}

	/**
	 * Decodes the bytes with the given options (null for defaults). Null when bytes is null or
	 * not a picture.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}
}
