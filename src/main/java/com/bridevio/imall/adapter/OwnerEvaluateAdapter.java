/*
 * Shows owner evaluations as rows of user name, date, score breakdown, star rating, comment and
 * avatar, limited to the first two items. getView reuses the item_commit layout and its
 * ViewHolder, clears the date, score and rating, and then fills the row in three separate try
 * blocks.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OwnerEvaluateAdapter extends BaseListAdapter<OwnerEvaluate.TData.TPage> {
    Context ct;
    public OwnerEvaluateAdapter(Context ct) {
        super();
        this.ct = ct;
    }

    /**
     * Caps the row count at two: 0 items give 0, 1 gives 1 and 5 give 2, so only data entries 0
     * and 1 are ever bound.
     */
    @Override
    public int getCount() {
        if (data.size() == 0) {
            return 0;
        } else if (data.size() == 1) {
            return 1;
        } else {
            return 2;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        OwnerEvaluate.TData.TPage evl = data.get(position);

        // The same pattern both parses and formats, so the text is reduced to its year-month-day
        // part; parse reads from the start of the string and ignores any trailing text such as a
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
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
        // A failure in one part, such as a null field, an unparsable date or a non-numeric average,
        // leaves that part blank and does not stop the other parts from binding.
        viewHolder.tv_evl_time.setText("");
        viewHolder.tv_score.setText("");
        viewHolder.rb_score.setRating(0);
        // The name is set before the date is parsed, so a bad date still leaves the name shown.
        try {
            viewHolder.tv_user_name.setText(evl.user_name);
            String extensionTime = evl.extension_time;
            Date date = sdf.parse(extensionTime);
            String formattedTime = sdf.format(date);
            viewHolder.tv_evl_time.setText(formattedTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            viewHolder.tv_score.setText("环境:" + evl.score.store_environment + "  态度:" + evl.score.service_attitude + "  技术:" + evl.score.technical_level);
            // The average arrives as a string and is parsed here; a non-numeric value throws and
            // leaves the rating at 0.
            viewHolder.rb_score.setRating(Float.valueOf(evl.score.average));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            viewHolder.tv_evl_text.setText(evl.comment);
            BridevioImageLoader.getLoaer(ct).displayImage(evl.user_img, viewHolder.im_user_icon);
        } catch (Exception e) {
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
