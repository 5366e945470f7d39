/*
 * Stand-in for the device camera (android.hardware.Camera) behind the scan screen. No camera is
 * opened: openDriver only marks the driver open, and the preview frames come from feedFrame, which
 * a test or the launcher calls with a picture in the camera's preview format (NV21: the luminance
 * plane, one byte a pixel, row by row, first; the rest is not read). As with a real camera, a frame
 * goes to the decoder only while the preview runs and the decoder has asked for one
 * (requestPreviewFrame); a frame fed before that waits for the request, and a newer frame
 * replaces a waiting one. The decoding itself (DecodeHandler, zxing) is real.
 */
package com.bridevio.imall.qrcode;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private static CameraManager cameraManager;

	private boolean initialized;
	private boolean previewing;
	/** 等待预览帧的Handler及其消息，送出一帧后清空 */
	private Handler previewHandler;
	private int previewMessage;
	/** 已送入、尚未交给解码的一帧 */
	private byte[] frame;
	private int frameWidth;
	private int frameHeight;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager() {
	}

	/**
	 * 打开相机（替身：不打开任何设备）
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		initialized = true;
	}

	public synchronized void closeDriver() {
		stopPreview();
		initialized = false;
	}

	public synchronized void startPreview() {
		if (initialized) {
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		previewing = false;
		previewHandler = null;
	}

	/**
	 * 请求一帧预览图，送到handler的message消息：arg1宽，arg2高，obj为数据
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (previewing) {
			previewHandler = handler;
			previewMessage = message;
			deliverFrame();
		}
	}

	/**
	 * 送入一帧预览图（相机的替身：由测试或启动器调用）
	 */
	public synchronized void feedFrame(byte[] yuv, int width, int height) {
		frame = yuv;
		frameWidth = width;
		frameHeight = height;
		deliverFrame();
	}

	private void deliverFrame() {
		if (previewHandler != null && frame != null) {
			previewHandler.obtainMessage(previewMessage, frameWidth, frameHeight, frame).sendToTarget();
			previewHandler = null;
			frame = null;
		}
	}
}
