package com.bridevio.imall.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bridevio.imall.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list images: from the shared MemoryCache, else from a file cache in the app's cache folder
 * under the name given at construction, else from the network (then kept in both caches).
 */
public class ImageLoader {

	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final MemoryCache memoryCache = MemoryCache.getSingleInstance();
	private final File cacheDir;
	/** The url each view should show last, so a recycled row never gets an older row's image. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context, String folder) {
		cacheDir = new File(context.getCacheDir(), folder);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Shows url in imageView, scaled by scale ("1" or "1.0" for the picture's own size). The
	 * placeholder a01 shows while it loads and stays when url is empty or the load fails. Call on
	 * the main thread; the picture is set there too.
	 */
	public void DisplayImage(final String url, String scale, Context context, final ImageView imageView) {
		imageViews.put(imageView, url);
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.a01);
			return;
		}
		final float fScale = Float.parseFloat(scale);
		final String key = url + "@" + fScale;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.a01);
		final Handler handler = new Handler(context.getMainLooper());
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url, fScale);
				if (loaded == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						memoryCache.put(key, loaded);
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/** From the file cache, else downloaded into it; null when it cannot be had or decoded. */
	private Bitmap getBitmap(String url, float scale) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		File tmp = new File(cacheDir, f.getName() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			if (!f.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream is = conn.getInputStream();
					try {
						OutputStream os = new FileOutputStream(tmp);
						try {
							byte[] buf = new byte[4096];
							int n;
							while ((n = is.read(buf)) != -1) {
								os.write(buf, 0, n);
							}
						} finally {
							os.close();
						}
					} finally {
						is.close();
					}
				} finally {
					conn.disconnect();
				}
				tmp.renameTo(f);
			}
			Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
			if (bitmap == null) {
				f.delete();
				return null;
			}
			if (scale != 1f) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
						Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			}
			return bitmap;
		} catch (Exception e) {
			// A half-written file must not be taken for the picture next time.
			tmp.delete();
			f.delete();
			e.printStackTrace();
			return null;
		}
	}
}
