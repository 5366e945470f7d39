/*
 * Binds every review in the inherited data list into item_commit rows, with no cap on the count.
 * Child views are found once per inflated row and reused through a ViewHolder tag, and the fields
 * are filled inside a try block whose catch is empty.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.Evaluate;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class EvaluateDetailsAdapter extends BaseListAdapter<Evaluate.NewBeanItem.Data>{

	Context ct;

	public EvaluateDetailsAdapter(Context context){
		this.ct=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A local rather than a field, so nothing from one bind carries over to the next.
		Evaluate.NewBeanItem.Data evl=data.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_commit, null);
			holder = new ViewHolder();
			holder.tv_user_name=(TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_evl_time=(TextView) convertView.findViewById(R.id.tv_evl_time);
			holder.tv_score=(TextView) convertView.findViewById(R.id.tv_score);
			holder.tv_evl_text=(TextView) convertView.findViewById(R.id.tv_evl_text);
			holder.im_user_icon=(ImageView) convertView.findViewById(R.id.im_user_icon);
			holder.rb_score=(RatingBar) convertView.findViewById(R.id.rb_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception here ends the bind silently, and fields after the failing call keep
		// whatever the recycled row showed before.
		try {
			holder.tv_user_name.setText(evl.user_name);
			holder.tv_evl_time.setText(evl.evl_time);
			holder.tv_score.setText(evl.evl_score == null ? "" : "环境:"+evl.evl_score.score_env+"  态度:"+evl.evl_score.score_svc+"  技术:"+evl.evl_score.score_tech);
			holder.tv_evl_text.setText(evl.evl_text);
			BridevioImageLoader.getLoaer(ct).displayImage(evl.user_icon, holder.im_user_icon);
			// Resetting to 0 first means that when evl_score is null, or score_avg is missing or
			// not a number, the next line throws and the row shows zero stars instead of a
			// recycled row's old rating.
			holder.rb_score.setRating(0);
			holder.rb_score.setRating(Float.valueOf(evl.evl_score.score_avg));
		} catch (Exception e) {
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_user_name;
		TextView tv_evl_time;
		TextView tv_score;
		TextView tv_evl_text;
		ImageView im_user_icon;
		RatingBar rb_score;
	}

}
