/*
 * Runs the scan loop on the main thread, one frame at a time. The constructor starts a
 * DecodeThread, starts the preview, and asks CameraManager for one frame for the decode handler.
 * The decode side answers with decode_succeeded, which goes to ScanActivity.handleDecode, or with
 * decode_failed, which asks for the next frame. quitSynchronously stops the preview, ends the
 * decode thread, waits for it, and drops answers still queued.
 */
package com.bridevio.imall.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫描界面的消息处理：开始预览并把预览帧交给解码线程，解码成功后把结果交给ScanActivity，失败则再取一帧
 */
public final class CaptureActivityHandler extends Handler {

	private final ScanActivity activity;
	private final DecodeThread decodeThread;

	public CaptureActivityHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
				new ViewfinderResultPointCallback(activity.getViewfinderView()));
		decodeThread.start();
		CameraManager.get().startPreview();
		// getHandler blocks until the decode thread has built its handler, so the frame is never
		// sent to a null target.
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		activity.drawViewFinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			Bundle bundle = message.getData();
			// With no bundle, the result is passed with a null thumbnail.
			Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			// 没有识别出来，继续取下一帧
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * 停止预览并结束解码线程
	 */
	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		// quit makes DecodeHandler end its Looper; join then waits until the thread has finished.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// Drops answers that came in before the thread stopped, so no result reaches the activity
		// and no frame is asked for after quitting.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
