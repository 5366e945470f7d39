/*
 * Picker screen that turns a camera shot or gallery selection into local file paths. onClick
 * launches the camera or a content chooser, onActivityResult gathers paths, and saveToFile copies
 * content-scheme images into new files. If nothing usable comes back, a toast is shown and the
 * screen stays open; otherwise it returns one path or a list and closes.
 */
package com.bridevio.imall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.ToastUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 选择图片：拍照或从相册选取。本次最多可选maxUploadCount(默认1)减去hadUploadCount张。
 * 选到一张时以结果码1返回"photo_path"，多张时以结果码3返回"photo_paths"，都是本地文件路径
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	Button btn_take_photo, btn_pick_photo, btn_cancel;
	/** 本次还能选的张数 */
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		MyApplication.getInstance().addActivity(this);
		// Example: maxUploadCount 9 with hadUploadCount 6 gives 3; with neither extra the result
		// is 1.
		maxCount = getIntent().getIntExtra("maxUploadCount", 1) - getIntent().getIntExtra("hadUploadCount", 0);
		btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo = (Button) findViewById(R.id.btn_pick_photo);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// No output location is given, so the camera returns only a small bitmap in the "data"
			// extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Multiple selection is requested only when more than one image is still allowed.
			if (maxCount > 1) {
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			}
			startActivityForResult(intent, PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or an empty reply leaves the user on this screen to choose again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		try {
			if (requestCode == TAKE_PHOTO) {
				// 相机返回的照片在"data"里
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				String path = MyApplication.getInstance().getCurrentTime();
				// The path is kept only when compressToFile reports success.
				if (MyApplication.getInstance().imgManager.compressToFile(bitmap, null, path, 0)) {
					paths.add(path);
				}
			} else if (requestCode == PICK_PHOTO) {
				if (data.getClipData() != null) {
					// Example: five selected with maxCount 3 copies only the first three; the rest
					// are dropped silently.
					for (int i = 0; i < data.getClipData().getItemCount() && i < maxCount; i++) {
						paths.add(saveToFile(data.getClipData().getItemAt(i).getUri(), i));
					}
				} else if (data.getData() != null) {
					paths.add(saveToFile(data.getData(), 0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards every path gathered so far, so a batch is returned whole or not
			// at all.
			paths.clear();
		}
		if (paths.isEmpty()) {
			ToastUtil.showToast(this, "获取图片失败");
			return;
		}
		Intent result = new Intent();
		if (paths.size() == 1) {
			result.putExtra("photo_path", paths.get(0));
			setResult(1, result);
		} else {
			result.putStringArrayListExtra("photo_paths", paths);
			setResult(3, result);
		}
		finish();
	}

	/**
	 * 本地文件直接返回路径，其他(相册的content地址)复制成本地文件
	 */
	private String saveToFile(Uri uri, int index) throws Exception {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// index is inserted before ".jpg" so items copied in one batch still get different names
		// when getCurrentTime returns the same value.
		String path = MyApplication.getInstance().getCurrentTime().replace(".jpg", "_" + index + ".jpg");
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				byte[] buf = new byte[8192];
				int len;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				// The nested finally blocks close the output file first and then the input stream,
				// even when copying throws.
				out.close();
			}
		} finally {
			in.close();
		}
		return path;
	}
}
