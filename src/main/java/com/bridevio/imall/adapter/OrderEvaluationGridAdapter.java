/*
 * Shows a comment's images in a grid. The count and items come straight from the URL list, and
 * each cell's ImageView is handed to BridevioImageLoader with its URL.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.imageloader.BridevioImageLoader;

import java.util.List;

/**
 * The images of one comment, one cell per URL.
 */
public class OrderEvaluationGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stored as given; it must not be null, because getCount reads its size.
	 */
	private List<String> urls;
	private LayoutInflater inflater;

	public OrderEvaluationGridAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the grid's layout params apply. No
			// holder is kept, so the image view is looked up on each bind.
			convertView = inflater.inflate(R.layout.item_order_evaluation_grid, parent, false);
		}
		ImageView img_evaluation = (ImageView) convertView.findViewById(R.id.img_evaluation);
		BridevioImageLoader.getLoaer(context).displayImage(urls.get(position), img_evaluation);
		return convertView;
	}
}
