/*
 * Shows a full-width bottom share sheet with three actions: copy the link, hand it to the system
 * share chooser, or cancel. setData fills title, text and url before the sheet is used. Each
 * action reads those fields and then closes the sheet.
 */
package com.bridevio.imall.popwindow;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.util.ToastUtil;

/**
 * Bottom share sheet. The link can be copied to the clipboard or handed to the system share
 * chooser with the title and text.
 */
public class SharePopuWindow extends PopupWindow implements View.OnClickListener {

	private Activity mActivity;
	TextView tv_copy_link, tv_system_share;
	Button btn_cancel;
	/**
	 * Start as "" so that a tap before setData copies or shares empty strings, not null.
	 */
	String title = "", text = "", url = "";

	public SharePopuWindow(Activity context) {
		super(context);
		mActivity = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_share, null);
		tv_copy_link = (TextView) view.findViewById(R.id.tv_copy_link);
		tv_system_share = (TextView) view.findViewById(R.id.tv_system_share);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		tv_copy_link.setOnClickListener(this);
		tv_system_share.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.AnimBottom);
		setFocusable(true);
		// Semi-transparent black behind the sheet's content.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setOutsideTouchable(true);
	}

	public void setData(String title, String text, String url) {
		this.title = title;
		this.text = text;
		this.url = url;
	}

	/**
	 * The image address is not shared: the system chooser gets text, and the link leads to the
	 * page that shows the image.
	 */
	public void setData(String title, String text, String url, String img) {
		// Drops img and keeps only title, text and url.
		setData(title, text, url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_copy_link:
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip's label is the title; its content is only the url.
			clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
			ToastUtil.showToast(mActivity, "链接已复制");
			dismiss();
			break;
		case R.id.tv_system_share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + url);
			// The chooser makes the system show its target list under the heading "分享到" each time,
			// instead of using a remembered default.
			mActivity.startActivity(Intent.createChooser(intent, "分享到"));
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}
}
