/*
 * Shows a grid of image paths and lets the user toggle which ones are selected, up to a count
 * limit. The selected full paths are kept in a static list that the constructor replaces and seeds
 * from hadSelectedList, and that getmSelectedImage exposes to other code. On each tap, convert
 * either removes a path or adds one, updates the checkmark and dimming, adjusts sumUploadCount,
 * and reports the change through ImgSelectCallback. When sumUploadCount has reached
 * maxUploadCount, the tap only calls isSelectLimit.
 */
package com.bridevio.imall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bridevio.imall.activity.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyAdapter extends CommonAdapter<String> {
	private ImgSelectCallback selectCallback;

	// 用户选择的图片，存储为图片的完整路径
	public static List<String> mSelectedImage;
	private String mDirPath = null;
	/**
	 * The running count starts at the value the caller passes in, not at the size of the seeded
	 * list, and each tap moves it by one.
	 */
	private int sumUploadCount = 0;
	private int maxUploadCount = 0;

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			List<String> hadSelectedList, int sumUploadCount, String dirPath,
			ImgSelectCallback selectCallback, int maxUploadCount) {
		super(context, mDatas, itemLayoutId);
		mDirPath = dirPath;
		// The static field is pointed at a fresh list, so every new adapter starts from
		// hadSelectedList alone. A reference obtained earlier through getmSelectedImage still
		// points to the old list.
		mSelectedImage = null;
		mSelectedImage = new ArrayList<String>();
		this.selectCallback = selectCallback;
		this.sumUploadCount = sumUploadCount;
		this.maxUploadCount = maxUploadCount;
		if (hadSelectedList.size() > 0) {
			for (int i = 0; i < hadSelectedList.size(); i++) {
				mSelectedImage.add(hadSelectedList.get(i));
			}
		}
	}

	@Override
	public void convert(com.bridevio.imall.view.ViewHolder helper,
			final String item) {

		// 设置默认图片
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// Each bound item is first reset to the placeholder and the unselected mark, because grid
		// cells are reused for other paths.
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		// 设置图片
		if (TextUtils.isEmpty(mDirPath)) {
			// With no directory, the item itself is used as the full path; otherwise it is joined
			// as dir + "/" + item. The click handler and the check at the end build the key the
			// same way, so contains and remove match.
			helper.setImageByUrl(R.id.id_item_image, item);
		} else {
			helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
		}

		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

		// The dim filter is cleared here and applied again below only if the path is selected, so
		// a reused cell never keeps another item's dimming.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v) {
				String imgUri = "";
				if (TextUtils.isEmpty(mDirPath)) {
					imgUri = item;
				} else {
					imgUri = mDirPath + "/" + item;
				}
				// 已经选择过该图片
				if (mSelectedImage.contains(imgUri)) {
					mSelectedImage.remove(imgUri);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
					sumUploadCount--;
					selectCallback.disSelect(imgUri);
				} else
				// 未选择该图片
				{
					// The limit is checked only when adding. For example, with max 9 and sum 9 a
					// tap on an unselected image calls isSelectLimit and changes nothing, while
					// deselecting still works and lowers the count to 8.
					if (sumUploadCount >= maxUploadCount) {
						selectCallback.isSelectLimit();
						return;
					}
					mSelectedImage.add(imgUri);
					mSelect.setImageResource(R.drawable.pictures_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
					sumUploadCount++;
					selectCallback.select(imgUri);
				}

			}
		});

		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		String selectedPath = TextUtils.isEmpty(mDirPath) ? item : mDirPath + "/" + item;
		if (mSelectedImage.contains(selectedPath)) {
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

	public static List<String> getmSelectedImage() {
		return mSelectedImage;
	}

	/**
	 * Empties the shared list and resets the counter to the caller's value; if the list is null,
	 * nothing happens, including the counter.
	 */
	public void clearSelected(int sumUploadCount) {
		if (mSelectedImage != null) {
			mSelectedImage.clear();
			this.sumUploadCount = sumUploadCount;
		}

	}

	public interface ImgSelectCallback {
		public void select(final String path);

		public void disSelect(final String path);

		public void isSelectLimit();
	}

}
