/*
 * Shows every owner evaluation as a row with name, raw time text, score breakdown, comment, star
 * rating and avatar, using the item_commit layout and a cached ViewHolder.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.OwnerEvaluate;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.view.RoundedImageView;

public class OwnerEvaluateListAdapter extends BaseListAdapter<OwnerEvaluate.TData.TPage> {
    Context ct;
    public OwnerEvaluateListAdapter(Context ct) {
        super();
        this.ct = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        OwnerEvaluate.TData.TPage evl = data.get(position);


        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_commit, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.tv_evl_time = (TextView) convertView.findViewById(R.id.tv_evl_time);
            viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.tv_evl_text = (TextView) convertView.findViewById(R.id.tv_evl_text);
            viewHolder.im_user_icon = (RoundedImageView) convertView.findViewById(R.id.im_user_icon);
            viewHolder.rb_score = (RatingBar) convertView.findViewById(R.id.rb_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All fields are bound in one block in this order, so a NumberFormatException from the
        // average skips the avatar load after it while the fields set earlier stay set; other
        // exceptions are not caught here.
        try {
            viewHolder.tv_user_name.setText(evl.user_name);
            // The time string is shown exactly as received, without reformatting.
            viewHolder.tv_evl_time.setText(evl.extension_time);
            viewHolder.tv_score.setText("环境:" + evl.score.store_environment + "  态度:" + evl.score.service_attitude + "  技术:" + evl.score.technical_level);
            viewHolder.tv_evl_text.setText(evl.comment);
            // Float.valueOf throws NumberFormatException for non-numeric text, in which case the
            // rating keeps whatever value the view already held, such as one from a previous bind.
            viewHolder.rb_score.setRating(Float.valueOf(evl.score.average));
            BridevioImageLoader.getLoaer(ct).displayImage(evl.user_img, viewHolder.im_user_icon);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_user_name;
        TextView tv_evl_time;
        TextView tv_score;
        TextView tv_evl_text;
        RoundedImageView im_user_icon;
        RatingBar rb_score;
    }
}
