/*
 * Thread whose own Looper runs a DecodeHandler. The constructor builds the zxing hints the handler
 * uses. run creates the handler and then opens a latch; getHandler waits on that latch, so callers
 * get a ready handler.
 */
package com.bridevio.imall.qrcode;

import android.os.Handler;
import android.os.Looper;

import com.bridevio.imall.activity.home.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：在自己的Looper上运行DecodeHandler
 */
final class DecodeThread extends Thread {

	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final ScanActivity activity;
	/**
	 * Holds the hints handed to DecodeHandler; at most three keys are set.
	 */
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(ScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.activity = activity;
		// 没有指定格式时zxing尝试所有格式
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			// Limits decoding to the listed formats; a null or empty list leaves all formats
			// allowed.
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The point callback is always added, whatever the other hints are.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	Handler getHandler() {
		try {
			// Blocks until run has made the handler; if the wait is interrupted, the field is
			// returned as it stands.
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		// Counted down only after the field is set, so a waiting caller sees the handler.
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
