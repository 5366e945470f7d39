/*
 * Decodes preview frames on the decode thread's Looper. A decode message carries a frame in obj,
 * with its width in arg1 and its height in arg2. zxing reads the frame's luminance plane and tries
 * to find a code. A hit goes back to the activity's handler as decode_succeeded, with the Result
 * and a thumbnail bitmap. A miss goes back as decode_failed. A quit message stops the Looper.
 */
package com.bridevio.imall.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ScanActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * 在解码线程上用zxing识别一帧预览图，结果发回扫描界面的Handler
 */
final class DecodeHandler extends Handler {

	private final ScanActivity activity;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(ScanActivity activity, Map<DecodeHintType, Object> hints) {
		this.activity = activity;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			// Handlers run on their Looper's thread, so this is the decode thread's Looper;
			// quitting it ends Looper.loop in DecodeThread.run.
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		// The crop is the whole frame, with no mirroring, so data must hold at least width×height
		// luminance bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result rawResult = null;
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// 这一帧没有可识别的码
		} finally {
			// Resets the reader whether decoding worked or threw, so no state carries over to the
			// next frame.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// The thumbnail pixels are rows packed with no padding, so the stride passed is the
			// thumbnail width.
			bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), 0,
					source.getThumbnailWidth(), source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
		}
	}
}
