/*
 * Renders collection stores from a list the caller owns; each row shows a checkbox, name,
 * distance, three scores, address and image. Tapping the checkbox only passes the row position to
 * SelectStoreCallback. The adapter never changes isCheck itself, so the caller must update the
 * entries and call notifyDataSetChanged for the new state to stick. Tapping the map area opens
 * InstallShopMapActivity with the store's details as extras and records a store_maps analytics
 * event.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopMapActivity;
import com.bridevio.imall.bean.CollectionAddress;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * @package 代收门店Adapter
 */

public class CollectionAdapter extends BaseAdapter {
    private static final String TAG = "CollectionAdapter";

    private LayoutInflater inflater;
    /**
     * Held by reference and not copied, so changes the caller makes show after the next refresh.
     */
    private ArrayList<CollectionAddress.DataEntity.StoreListEntity> datas; //服务门店集合
    /**
     * Called on every checkbox tap; a null callback makes that tap throw.
     */
    private SelectStoreCallback callback;
    Context mContext;

    public CollectionAdapter(Context mContext,ArrayList<CollectionAddress.DataEntity.StoreListEntity> datas, SelectStoreCallback callback) {
        this.mContext = mContext;
        this.callback = callback;
        this.datas = datas;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_collection_address, null);
            holder = new ViewHolder();
            holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);//是否选中
            holder.img_install_shop = (ImageView) convertView.findViewById(R.id.img_install_shop);
            holder.txt_install_name = (TextView)convertView.findViewById(R.id.txt_install_name);
            holder.txt_distance = (TextView)convertView.findViewById(R.id.txt_distance);//距离
            holder.tv_tech_num = (TextView) convertView.findViewById(R.id.tv_tech_num);//技术分数
            holder.tv_server_num = (TextView) convertView.findViewById(R.id.tv_server_num);//服务分数
            holder.tv_env_num = (TextView) convertView.findViewById(R.id.tv_env_num);//环境分数
            holder.txt_location=(TextView) convertView.findViewById(R.id.txt_location);//地址
            holder.layout_map=(LinearLayout) convertView.findViewById(R.id.layout_map);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CollectionAddress.DataEntity.StoreListEntity bean = datas.get(position);
        // A CheckBox toggles itself when tapped, but the next bind resets it from isCheck, so an
        // entry that was not updated snaps back.
        holder.check_box.setChecked(bean.isCheck());
        holder.txt_install_name.setText(bean.getStore());
        // Distances above 1000 are divided by 1000 and shown to two decimals with "km"; 1000 or
        // less is shown as is with "m". Example: 1500 gives "1.50km" and 1000 gives "1000m". The
        // formatter follows the default locale, so the decimal mark can be a comma.
        if (bean.getStore_distance()>1000) {
            double distance = bean.getStore_distance() / 1000d;
            DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
            dt.applyPattern("0.00");
            holder.txt_distance.setText(dt.format(distance).toString() + "km");
        }else{
            holder.txt_distance.setText(bean.getStore_distance() + "m");
        }
        holder.tv_tech_num.setText(bean.getScores().getTechnical_level());
        holder.tv_server_num.setText(bean.getScores().getService_attitude());
        holder.tv_env_num.setText(bean.getScores().getStore_environment());


        holder.tv_env_num.setText(bean.getScores().getStore_environment());
        holder.txt_location.setText( bean.getStore_location());
        BridevioImageLoader.getLoaer(mContext).displayImage(bean.getImg_url(), holder.img_install_shop);

        // A new listener is set on each bind. It reads datas at the captured position when tapped,
        // so the extras come from whatever entry sits at that index at that moment.
        holder.layout_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, InstallShopMapActivity.class);
                Bundle bundle = new Bundle();
                //动态传值
                bundle.putString("store_name",datas.get(position).getStore());
                bundle.putString("address",datas.get(position).getStore_location());
                // The opening hours and the title are fixed strings, the same for every store.
                bundle.putString("time","8:00-18:00");
                bundle.putString("store_img",datas.get(position).getImg_url());

                // Latitude and longitude are passed as strings under the keys lat and lon.
                bundle.putString("lat",datas.get(position).getLatitude());
                bundle.putString("lon",datas.get(position).getLongutitude());
                bundle.putString("title", "代收门店地图");
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                MobclickAgent.onEvent(mContext, "store_maps");
            }
        });

        holder.check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.selectCallback(position);
            }
        });



        return convertView;
    }

    /**
     * selectCallback receives the adapter position of the tapped checkbox, not the store itself;
     * look the store up in the list passed to the constructor.
     */
    public interface SelectStoreCallback{
       void selectCallback(int position);
    }

    private class ViewHolder {
        CheckBox check_box; //选中框
        TextView txt_install_name,txt_location,txt_distance ;//门店名称,地址,距离
        ImageView img_install_shop;
        TextView tv_tech_num, tv_server_num, tv_env_num;
        LinearLayout layout_map;

    }
}
