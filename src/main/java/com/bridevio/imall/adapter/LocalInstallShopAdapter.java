/*
 * Draws each InstallShop as an item_install_shop row with the store name, distance, address,
 * company and an image. The image is fetched by an ImageLoader built with "shop", and rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.InstallShop;
import com.bridevio.imall.imageloader.ImageLoader;

public class LocalInstallShopAdapter extends BaseListAdapter<InstallShop> {
    ImageLoader imageLoader;
    Context mContext;

    public LocalInstallShopAdapter(Context context) {
        this.mContext = context;
        // One loader per adapter, shared by every row.
        imageLoader = new ImageLoader(context, "shop");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is recycled; otherwise the stored holder saves repeated
        // view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_install_shop, null);
            holder = new ViewHolder();
            holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.shop_img = (ImageView) convertView.findViewById(R.id.shop_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_shop_name.setText(data.get(position).getStore());
        // The distance gets a literal "m" with no conversion: a value of 350 shows "350m".
        holder.tv_distance.setText(data.get(position).getStore_distance() + "m");
        holder.tv_address.setText(data.get(position).getAddress());
        holder.tv_company.setText(data.get(position).getCompany());
        //图片
        imageLoader.DisplayImage(data.get(position).getImg_url(), "1", mContext, holder.shop_img);
        return convertView;
    }

    private class ViewHolder {
        TextView tv_shop_name;
        TextView tv_distance;
        TextView tv_address;
        TextView tv_company;
        ImageView shop_img;
    }
}
