/*
 * Shows a list of image URLs, one ImageView per row, loading each URL through BridevioImageLoader
 * into an item_photo view that is reused when the list recycles it.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class PhotoAdapter extends BaseListAdapter<String> {
    Context ct;

    public PhotoAdapter(Context ct) {
        super();
        this.ct = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final String photoUrl = data.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_store_picture = (ImageView) convertView.findViewById(R.id.iv_store_picture);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The load runs on every bind, including for recycled views, so each row requests its own
        // URL.
        BridevioImageLoader.getLoaer(ct).displayImage(photoUrl, viewHolder.iv_store_picture);

        return convertView;
    }

    private class ViewHolder {
        ImageView iv_store_picture;
    }
}
