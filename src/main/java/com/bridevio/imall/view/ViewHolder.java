package com.bridevio.imall.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * The row holder of CommonAdapter: inflates a row once, keeps itself as the row's tag and finds
 * the row's views by id, each only once.
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final Context mContext;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mContext = context;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * The holder of convertView, or a new row of layoutId when there is none to reuse.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
		return this;
	}

	/**
	 * url is a web address or a file path on the device.
	 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		String uri = url.startsWith("/") ? "file://" + url : url;
		BridevioImageLoader.getLoaer(mContext).displayImage(uri, (ImageView) getView(viewId));
		return this;
	}
}
