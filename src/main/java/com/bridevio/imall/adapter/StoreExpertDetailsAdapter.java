/*
 * Binds each worker record to a row with a round head image, a name, a star rating bar and a
 * numeric score label. The holder caches all four views on the recycled row, and the head image is
 * loaded by URL through the app's image loader.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.StoreExpert;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.view.RoundedImageView;

/**
 * All of a store's workers, in the same row layout as StoreExpertAdapter's two-row preview.
 */
public class StoreExpertDetailsAdapter extends BaseListAdapter<StoreExpert.TData.TPage> {

	Context mContext;

	public StoreExpertDetailsAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_store_expert, null);
			holder = new ViewHolder();
			holder.img_head = (RoundedImageView) convertView.findViewById(R.id.img_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.rb_score = (RatingBar) convertView.findViewById(R.id.rb_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StoreExpert.TData.TPage se = data.get(position);
		// The same star_score drives both the bar and the label. The label is its string form
		// followed by 分.
		holder.rb_score.setRating(se.star_score);
		holder.tv_score.setText(se.star_score + "分");
		holder.tv_name.setText(se.worker_name);
		// Called on every bind with the current URL, so a recycled row requests the current
		// worker's image for its view.
		BridevioImageLoader.getLoaer(mContext).displayImage(se.worker_imgurl, holder.img_head);
		return convertView;
	}

	private class ViewHolder {
		RoundedImageView img_head;
		TextView tv_name;
		TextView tv_score;
		RatingBar rb_score;
	}
}
