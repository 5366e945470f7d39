package com.bridevio.imall.util;

import android.content.Context;

import com.bridevio.imall.httprequest.OKRequestBody;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Puts an image into the object store under a name of the caller's choosing (an HTTP PUT of the
 * file to upload_url + name, as object stores take it) and reports progress and the stored name.
 */
public class UploadImageUtil {

	private static class SingleTonHolder {
		public static final UploadImageUtil instance = new UploadImageUtil();
	}

	public static UploadImageUtil getInstance() {
		return SingleTonHolder.instance;
	}

	private final OkHttpClient client = new OkHttpClient();

	/**
	 * Uploads the file at path as fileName. All callbacks run on OkHttp's threads: onProgress
	 * while the bytes go out, then onSuccess(fileName) on a 2xx reply or onFailure otherwise.
	 */
	public void upLoadImage(Context context, final String fileName, String path, final OSSCallBack callBack) {
		RequestBody body = new OKRequestBody(RequestBody.create(MediaType.parse("image/jpeg"), new File(path))) {
			@Override
			public void loading(long current, long total, boolean done) {
				callBack.onProgress(current, total);
			}
		};
		Request request = new Request.Builder().url(Constant.upload_url + fileName).put(body).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				response.close();
				if (response.isSuccessful()) {
					callBack.onSuccess(fileName);
				} else {
					callBack.onFailure("HTTP " + response.code());
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				callBack.onFailure(String.valueOf(e.getLocalizedMessage()));
			}
		});
	}

	public interface OSSCallBack {
		void onProgress(long currentSize, long totalSize);

		void onSuccess(String imgUrl);

		void onFailure(String errMsg);
	}
}
