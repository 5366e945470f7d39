/*
 * Stand-in for com.androidlibrary.util.image.UploadUtil: a real multipart/form-data upload on
 * HttpURLConnection. uploadFile returns at once; a background thread POSTs each param as a form
 * field, then the file under fileKey (with its name and a content type guessed from it), and
 * reports to the listener on that thread:
 *   initUpload(file length in bytes), onUploadProcess(bytes of the file sent so far, as text) per
 *   chunk, onUploadFileEnd(file name) once the file is written, then onUploadDone(code, message):
 *   UPLOAD_SUCCESS_CODE (1) with the response body for a 2xx answer;
 *   UPLOAD_FILE_NOT_EXISTS_CODE (2) when the file is missing (no request is made);
 *   UPLOAD_SERVER_ERROR_CODE (3) with a description for another status or an IOException.
 * Connect and read timeouts are 10 s.
 */
package com.androidlibrary.util.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

public class UploadUtil {

	private static final int UPLOAD_SUCCESS_CODE = 1;
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final int TIMEOUT = 10000;
	private static final String LINE_END = "\r\n";

	private OnUploadProcessListener onUploadProcessListener;

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> param) {
		new Thread("UploadUtil") {
			@Override
			public void run() {
				File file = filePath == null ? null : new File(filePath);
				if (file == null || !file.isFile()) {
					onUploadProcessListener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "file not found: " + filePath);
					return;
				}
				int code;
				String message;
				try {
					message = toUploadFile(file, fileKey, requestURL, param);
					code = UPLOAD_SUCCESS_CODE;
				} catch (IOException e) {
					code = UPLOAD_SERVER_ERROR_CODE;
					message = "upload failed: " + e.getMessage();
				}
				onUploadProcessListener.onUploadDone(code, message);
			}
		}.start();
	}

	/**
	 * Sends the request and returns the body of a 2xx answer; any other status is an IOException.
	 */
	private String toUploadFile(File file, String fileKey, String requestURL, Map<String, String> param)
			throws IOException {
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				if (param != null) {
					for (Map.Entry<String, String> kv : param.entrySet()) {
						out.write(("--" + boundary + LINE_END
								+ "Content-Disposition: form-data; name=\"" + kv.getKey() + "\"" + LINE_END + LINE_END
								+ kv.getValue() + LINE_END).getBytes("UTF-8"));
					}
				}
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\""
						+ LINE_END
						+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_END + LINE_END)
						.getBytes("UTF-8"));
				onUploadProcessListener.initUpload((int) file.length());
				InputStream in = new FileInputStream(file);
				try {
					byte[] chunk = new byte[8192];
					long sent = 0;
					int n;
					while ((n = in.read(chunk)) != -1) {
						out.write(chunk, 0, n);
						sent += n;
						onUploadProcessListener.onUploadProcess(String.valueOf(sent));
					}
				} finally {
					in.close();
				}
				onUploadProcessListener.onUploadFileEnd(file.getName());
				out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
				out.flush();
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buf.write(chunk, 0, n);
				}
				return new String(buf.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	public interface OnUploadProcessListener {
		/** Called once with the response code and the body (or an error description). */
		void onUploadDone(int responseCode, String message);

		/** Called while the file is sent, with the number of its bytes sent so far. */
		void onUploadProcess(String uploadSize);

		/** Called before the file is sent, with its length in bytes. */
		void initUpload(int fileSize);

		/** Called once the file's bytes are written, with its name. */
		void onUploadFileEnd(String fileName);
	}
}
