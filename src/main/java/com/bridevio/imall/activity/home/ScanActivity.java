/*
 * Runs a camera barcode scanner and routes each decoded text to a screen of the app. onResume
 * waits 100 ms, then startScan registers the surface callbacks and prepares the beep, and the
 * camera is opened through CameraManager on the surface holder. hasSurface is reset on each resume
 * and on surface loss, and decides which of startScan, the delayed runnable and surfaceCreated
 * opens the camera. A CaptureActivityHandler is built once the driver opens and is quit and
 * dropped in onPause along with the camera. handleDecode gives feedback and picks
 * ProductDetailActivity, ShopDetailActivity or WebActivity from the text's host and query
 * parameters.
 */
package com.bridevio.imall.activity.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.qrcode.CameraManager;
import com.bridevio.imall.qrcode.CaptureActivityHandler;
import com.bridevio.imall.qrcode.InactivityTimer;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.view.QRcodeScanView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
	Button btn_back;
	TextView tv_title;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean hasSurface;
	private boolean isPlayBeep;
	private boolean isVibrate;
	private CaptureActivityHandler handler;
	/**
	 * Beep playback gain for both channels, on the 0.0 to 1.0 scale that MediaPlayer.setVolume
	 * takes.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private QRcodeScanView scanView;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private SurfaceView surfaceView;
	Bundle bundle;
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Rewinds after each beep so the next start() plays the sound from its beginning.
			mediaPlayer.seekTo(0);
		}
	};
	/**
	 * Text of the last decoded result; handleDecode overwrites it and passes it on to the next
	 * screen.
	 */
	private String resultString = "";
	private boolean isFlashOpen = false;
	/**
	 * Carries the delayed scan start from onResume; onPause clears its queue, so a pause within
	 * the delay does not start the camera.
	 */
	private final Handler resumeHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		// Initialised here, before onResume and onPause reach CameraManager.get().
		CameraManager.init(getApplication());

		initView();
	}

	private void initView() {

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("扫一扫");
		scanView = (QRcodeScanView) findViewById(R.id.sv_score);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Assumes no surface on each resume, so the camera is opened again after onPause closed
		// the driver.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// The start is delayed by 100 ms; if nothing has marked hasSurface by then, the runnable
		// marks it and opens the camera on the holder itself, and a later surfaceCreated then
		// skips its own open.
		resumeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startScan();
				if (hasSurface) {
				} else {
					hasSurface = true;
					initCamera(surfaceView.getHolder());
				}

			}
		}, 100);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending starts are cancelled first, then decoding is stopped and the handler dropped so
		// initCamera builds a new one next time, and the camera is closed last.
		resumeHandler.removeCallbacksAndMessages(null);
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onStop() {
		// A new timer is created in every onResume, so the current one is shut down here.
		inactivityTimer.shutdown();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The beep player outlives pause and stop and is released only here; initBeepSound reuses
		// it while it is non-null.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Registers for surface events when no surface is held yet, otherwise opens the camera at
	 * once, then resets the decoding hints and sets up feedback.
	 */
	private void startScan() {
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// These null hints are what initCamera hands to CaptureActivityHandler.
		decodeFormats = null;
		characterSet = null;
		isPlayBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off; vibration stays on in every mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			isPlayBeep = false;
		}
		initBeepSound();
		isVibrate = true;
	}

	/**
	 * An IOException from openDriver ends the call silently, and a RuntimeException shows a long
	 * toast asking for the camera permission; in both cases no handler is made.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			Toast.makeText(this, "请在手机的“设置-应用-枫车汽配-权限-相机”，设置为“允许”后再试试", Toast.LENGTH_LONG).show();
			return;
		}
		// A handler made earlier in the same resume is reused; onPause sets it to null so the next
		// resume builds a fresh one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	private void initBeepSound() {
		// Builds the player only when the beep is wanted and none exists yet, so repeated resumes
		// share one instance.
		if (isPlayBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has taken it.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (Exception e) {
				// On any setup failure the player is released and nulled, so
				// playBeepSoundAndVibrate skips the sound; the descriptor is closed again with
				// errors ignored.
				mediaPlayer.release();
				mediaPlayer = null;
				try {
					file.close();
				} catch (IOException ignored) {
				}
			}
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next surfaceCreated opens the camera again.
		hasSurface = false;

	}

	/**
	 * Null before initCamera has built a handler and after onPause.
	 */
	public Handler getHandler() {
		return handler;
	}

	public QRcodeScanView getViewfinderView() {
		return scanView;
	}

	public void drawViewFinder() {
		scanView.drawViewfinder();

	}

	/**
	 * Each decode counts as activity for the timer and triggers the beep and vibration before
	 * routing. A host matching the pattern below selects by parameters; otherwise the first 19
	 * characters, spaces removed, are compared with those of Constant.server_url.
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		resultString = obj.getText();
		System.out.println("------扫描结果-----" + resultString);
		try {
			// The brand's codes are links on its own domain, bridevio.com (the name the app's
			// com.bridevio packages stand for), or one of its subdomains, not any text that
			// holds the brand's name.
			String host = Uri.parse(resultString).getHost();
			if (host != null && host.matches("(.+\\.)?bridevio\\.com")) {
				// Branch order matters: goods_id with channel_id first, then shop_id with
				// channel_id, then a bare shop_id, then a bare goods_id, and any other link opens
				// in WebActivity.
				if (resultString.indexOf("goods_id=") != -1 && resultString.indexOf("channel_id=") != -1) {
					// Each value is the text between its key and the next '&': for
					// '...?goods_id=12&channel_id=3&channel_type=a', splitting on 'goods_id='
					// leaves '12&channel_id=3&channel_type=a', and splitting that on '&' gives
					// '12'.
					String goods_id = resultString.split("goods_id=")[1].split("&")[0];
					String channel_id = resultString.split("channel_id=")[1].split("&")[0];
					String channel_type = resultString.split("channel_type=")[1].split("&")[0];
					bundle = new Bundle();
					// Only the goods_id pair is sent as url here, while the bare goods_id branch
					// sends the whole text.
					bundle.putString("url", "goods_id=" + goods_id);
					bundle.putString("type", "product");
					bundle.putString("channel_id", channel_id);
					bundle.putString("channel_type", channel_type);
					gotoActivityWithData(this, ProductDetailActivity.class, bundle, true);
				} else if (resultString.indexOf("shop_id=") != -1 && resultString.indexOf("channel_id=") != -1) {
					String shop_id = resultString.split("shop_id=")[1].split("&")[0];
					String channel_id = resultString.split("channel_id=")[1].split("&")[0];
					String channel_type = resultString.split("channel_type=")[1].split("&")[0];
					bundle = new Bundle();
					bundle.putString("channel_id", channel_id);
					bundle.putString("channel_type", channel_type);
					bundle.putString("shopId", shop_id);
					gotoActivityWithData(this, ShopDetailActivity.class, bundle, true);
				} else if (resultString.indexOf("shop_id=") != -1) {
					String shop_id = resultString.split("shop_id=")[1].split("&")[0];
					bundle = new Bundle();
					bundle.putString("shopId", shop_id);
					gotoActivityWithData(this, ShopDetailActivity.class, bundle, true);
				} else if (resultString.indexOf("goods_id=") != -1) {
					bundle = new Bundle();
					bundle.putString("url", resultString);
					bundle.putString("type", "product");
					gotoActivityWithData(this, ProductDetailActivity.class, bundle, true);
				} else {
					Bundle mBundle = new Bundle();
					mBundle.putString("url", resultString);
					gotoActivityWithData(this, WebActivity.class, mBundle, true);
				}
			} else if (resultString.length() > 19) {
				String s = Constant.server_url.substring(0, 19).replace(" ", "");
				String s1 = resultString.substring(0, 19).replace(" ", "");
				if (s.equals(s1)) {
					// Same parameter routing as the matched-host branch above.
					if (resultString.indexOf("goods_id=") != -1 && resultString.indexOf("channel_id=") != -1) {
						String goods_id = resultString.split("goods_id=")[1].split("&")[0];
						String channel_id = resultString.split("channel_id=")[1].split("&")[0];
						String channel_type = resultString.split("channel_type=")[1].split("&")[0];
						bundle = new Bundle();
						bundle.putString("url", "goods_id=" + goods_id);
						bundle.putString("type", "product");
						bundle.putString("channel_id", channel_id);
						bundle.putString("channel_type", channel_type);
						gotoActivityWithData(this, ProductDetailActivity.class, bundle, true);
					} else if (resultString.indexOf("shop_id=") != -1 && resultString.indexOf("channel_id=") != -1) {
						String shop_id = resultString.split("shop_id=")[1].split("&")[0];
						String channel_id = resultString.split("channel_id=")[1].split("&")[0];
						String channel_type = resultString.split("channel_type=")[1].split("&")[0];
						bundle = new Bundle();
						bundle.putString("channel_id", channel_id);
						bundle.putString("channel_type", channel_type);
						bundle.putString("shopId", shop_id);
						gotoActivityWithData(this, ShopDetailActivity.class, bundle, true);
					} else if (resultString.indexOf("shop_id=") != -1) {
						String shop_id = resultString.split("shop_id=")[1].split("&")[0];
						bundle = new Bundle();
						bundle.putString("shopId", shop_id);
						gotoActivityWithData(this, ShopDetailActivity.class, bundle, true);
					} else if (resultString.indexOf("goods_id=") != -1) {
						bundle = new Bundle();
						bundle.putString("url", resultString);
						bundle.putString("type", "product");
						gotoActivityWithData(this, ProductDetailActivity.class, bundle, true);
					} else {
						Bundle mBundle = new Bundle();
						mBundle.putString("url", resultString);
						gotoActivityWithData(this, WebActivity.class, mBundle, true);
					}
				} else {
					Toast.makeText(this, "不可识别，请对准枫车提供的二维码扫描", 2000).show();
				}
			} else {
				Toast.makeText(this, "不可识别，请对准枫车提供的二维码扫描", 2000).show();
			}
		} catch (Exception e) {
			Bundle mBundle = new Bundle();
			mBundle.putString("url", resultString);
			gotoActivityWithData(this, WebActivity.class, mBundle, true);
		}

	}

	private void playBeepSoundAndVibrate() {
		// mediaPlayer is null when the beep was off at setup or preparation failed.
		if (isPlayBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (isVibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(500);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * Shows the decoded text in a cancelable dialog; confirming builds a new
	 * CaptureActivityHandler with the saved formats and character set.
	 */
	private void showInfo(String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("扫描到的内容:");
		builder.setCancelable(true);
		builder.setMessage(result);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				handler = new CaptureActivityHandler(ScanActivity.this, decodeFormats, characterSet);
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}
}
