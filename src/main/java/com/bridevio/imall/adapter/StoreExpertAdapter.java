/*
 * Shows at most two store workers from StoreExpert pages, each with a head image, a name, a score
 * text and a rating bar. getCount caps the row count, so getView is asked only for positions 0 and
 * 1 however many items data holds. Rows are recycled through a ViewHolder kept as the view's tag.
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

public class StoreExpertAdapter extends BaseListAdapter<StoreExpert.TData.TPage> {

	private class ViewHolder {
		RoundedImageView img_head;
		TextView tv_name;
		TextView tv_score;
		RatingBar rb_score;
	}

	/**
	 * Overwritten on each getView call, so it only holds the item being bound at that moment.
	 */
	private StoreExpert.TData.TPage se;
	Context context;

	public StoreExpertAdapter(Context context) {
		this.context = context;
	}

	// 最多显示两条
	@Override
	public int getCount() {
		// Example: five items give 2 rows, one item gives 1, and an empty list gives 0.
		if (data.size() == 0) {
			return 0;
		} else if (data.size() == 1) {
			return 1;
		}

		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (data.size() == 0) {

		}
		ViewHolder holder = null;
		se = data.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_store_expert, null);
			holder = new ViewHolder();
			holder.img_head = (RoundedImageView) convertView
					.findViewById(R.id.img_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_score = (TextView) convertView
					.findViewById(R.id.tv_score);
			holder.rb_score = (RatingBar) convertView
					.findViewById(R.id.rb_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The same star_score feeds both the rating bar and the text, which appends 分 to the
		// number as Java formats it.
		holder.rb_score.setRating(se.star_score);
		holder.tv_score.setText(se.star_score + "分");
		holder.tv_name.setText(se.worker_name);
		// worker_imgurl goes to the loader as it is, with no null check.
		BridevioImageLoader.getLoaer(context).displayImage(se.worker_imgurl,
				holder.img_head);
		return convertView;
	}

}
