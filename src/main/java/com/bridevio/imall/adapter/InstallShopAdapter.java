/*
 * Lists InstallShop entries as item_install_shop rows showing the store name, a formatted
 * distance, three rating texts, the location and an image, plus an optional service block with a
 * select button. setShowService switches that block for all rows, but the flag is read only in
 * getView, so the change appears only on rows bound after the call. Taps on the map and select
 * buttons pass the row position to the CallBack supplied by the host.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.InstallShop;
import com.bridevio.imall.imageloader.BridevioImageLoader;

import java.text.DecimalFormat;

public class InstallShopAdapter extends BaseListAdapter<InstallShop> {

	public interface CallBack {
		void selectShop(int position);

		void shopMap(int position);
	}

	Context mContext;
	CallBack mCallBack;
	/**
	 * Defaults to true, so the service block shows unless setShowService(false) is called.
	 */
	boolean isShowService = true;

	public InstallShopAdapter(Context cx, CallBack mCallBack) {
		this.mContext = cx;
		this.mCallBack = mCallBack;
	}

	public void setShowService(boolean isShowService) {
		this.isShowService = isShowService;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_install_shop, null);
			holder = new ViewHolder();
			holder.tv_sstore = (TextView) convertView
					.findViewById(R.id.tv_sstore);
			holder.tv_store_distance = (TextView) convertView
					.findViewById(R.id.tv_store_distance);
			holder.tv_technical_level = (TextView) convertView
					.findViewById(R.id.tv_technical_level);
			holder.tv_service_attitude = (TextView) convertView
					.findViewById(R.id.tv_service_attitude);
			holder.tv_store_environment = (TextView) convertView
					.findViewById(R.id.tv_store_environment);
			holder.tv_store_location = (TextView) convertView
					.findViewById(R.id.tv_store_location);
			holder.tv_service_name = (TextView) convertView
					.findViewById(R.id.tv_service_name);
			holder.tv_service_price = (TextView) convertView
					.findViewById(R.id.tv_service_price);
			holder.img_shop = (ImageView) convertView
					.findViewById(R.id.img_shop);
			holder.img_service = (ImageView) convertView
					.findViewById(R.id.img_service);
			holder.layout_map = (LinearLayout) convertView
					.findViewById(R.id.layout_map);
			holder.btn_select = (Button) convertView
					.findViewById(R.id.btn_select);
			holder.rl_service = (LinearLayout) convertView
					.findViewById(R.id.rl_service);
			holder.map = (Button) convertView.findViewById(R.id.map);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InstallShop shop = data.get(position);
		holder.tv_sstore.setText(shop.getStore());
		//门店距离
		if(Float.valueOf(shop.getStore_distance())>1000){
			// The distance string is read as meters. Above 1000 it is divided by 1000 and shown
			// with two decimals, so "2346" becomes 2.346 and prints as 2.35km, using the default
			// locale's decimal separator. Values of 1000 or less are shown unchanged with "m". A
			// non-numeric string throws NumberFormatException.
			float distance=Float.valueOf(shop.getStore_distance())/1000;
			DecimalFormat dt = (DecimalFormat)DecimalFormat.getInstance();
			dt.applyPattern( "0.00");
			holder.tv_store_distance.setText(dt.format(distance).toString()+"km");
		}else{
			
			holder.tv_store_distance.setText(shop.getStore_distance() + "m");
		}
		// 服务信息
		if (isShowService) {
			// btn_select gets a listener only while the block is shown, and that listener is
			// rebound to the current position on each bind.
			holder.rl_service.setVisibility(View.VISIBLE);
			holder.tv_service_name.setText(shop.getService_name());
			holder.tv_service_price.setText("￥"+shop.getService_price());
			holder.btn_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCallBack.selectShop(position);
				}
			});
		} else {
			holder.rl_service.setVisibility(View.GONE);
		}

		holder.tv_technical_level.setText(shop.getTechnical_level());
		holder.tv_service_attitude.setText(shop.getService_attitude());
		holder.tv_store_environment.setText(shop.getStore_environment());
		holder.tv_store_location.setText(shop.getStore_location());
		BridevioImageLoader.getLoaer(mContext).displayImage(
				shop.getImg_url(), holder.img_shop);
		// The map listener is set on every bind, whatever isShowService is.
		holder.map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.shopMap(position);
			}
		});
		return convertView;
	}

	/**
	 * Child views located once per inflated row and reused through the row tag.
	 */
	private class ViewHolder {
		TextView tv_sstore;
		TextView tv_store_distance;
		TextView tv_technical_level;
		TextView tv_service_attitude;
		TextView tv_store_environment;
		TextView tv_store_location;
		TextView tv_service_name;
		TextView tv_service_price;
		ImageView img_shop;
		ImageView img_service;
		LinearLayout layout_map;
		Button btn_select;
		LinearLayout rl_service;
		Button map;
	}

}
