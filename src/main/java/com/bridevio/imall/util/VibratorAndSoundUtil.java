/*
 * Vibrates and plays the ding sound for a new message, then a separate thread stops the vibration
 * and frees the sound pool after two seconds.
 */
package com.bridevio.imall.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.bridevio.imall.activity.R;

public class VibratorAndSoundUtil {
	public static void showVibrator(Context mContext){
		final Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = {100, 400, 100, 400};   // OFF/ON/OFF/ON...
		final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// Repeat index 2 means that after the first off/on cycle, the 100 ms off, 400 ms on part
		// loops until the cancel at 2000 ms.
		vibrator.vibrate(pattern,2);		
		new Thread(){
			public void run() {
				super.run();
				try {
					sleep(2000);
					vibrator.cancel();
					soundPool.release();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		soundPool.load(mContext, R.raw.ding, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool arg0, int arg1, int arg2) {
				soundPool.play(1, 1, 1, 0, 0, 1);
				
			}
		});
	}
}
