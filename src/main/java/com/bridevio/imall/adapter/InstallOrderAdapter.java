/*
 * Shows each InstallStoreOrder as an item_order_install row with store name, status text, service
 * summary and totals, and uses the order's status code to choose which action buttons appear. Taps
 * on the appraise, delete and check-appraise buttons and on the shop block are forwarded with the
 * row position to a CallBack supplied by the host. Child views are cached in a ViewHolder tag.
 * Every status branch sets rl_status visibility, so a recycled row never keeps another order's bar
 * state.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.InstallStoreOrder;

public class InstallOrderAdapter extends BaseListAdapter<InstallStoreOrder> {


	/**
	 * Host hooks, each given the position of the tapped row.
	 */
	public interface CallBack {
		void appraise(int position);

		void del(int position);
		
		void checkAppraise(int position);
		
		void toShop(int position);
	}

	Context mContext;
	CallBack mCallBack;

	public InstallOrderAdapter(Context cx, CallBack mCallBack) {
		this.mContext = cx;
		this.mCallBack = mCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_install, null);
			holder = new ViewHolder();
			holder.tv_shop_name = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_total_num = (TextView) convertView
					.findViewById(R.id.tv_total_num);
			holder.tv_total_price = (TextView) convertView
					.findViewById(R.id.tv_total_price);
			holder.btn_appraise = (Button) convertView
					.findViewById(R.id.btn_appraise);
			holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
			holder.btn_check_appraise = (Button) convertView.findViewById(R.id.btn_check_appraise);
			holder.img_shop = (ImageView) convertView
					.findViewById(R.id.img_shop);
			holder.rl_status = (RelativeLayout) convertView.findViewById(R.id.rl_status);
			holder.layout_shop=(LinearLayout) convertView.findViewById(R.id.layout_shop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InstallStoreOrder store = data.get(position);
		holder.tv_shop_name.setText(store.getStore_name());
		holder.tv_status.setText(store.getOrder_status());
		// The content line is the install goods text followed by the fixed label 服务 (service).
		holder.tv_content.setText(store.getInstall_goods()+"  "+"服务");
		// tv_price and tv_total_price both show getService_order_total prefixed with the ￥ sign.
		holder.tv_price.setText("￥"+store.getService_order_total());
		// The service count is followed by fixed text meaning "services, paid", for example
		// "3项服务，实付".
		holder.tv_total_num.setText(store.getService_total()+"项服务，实付");
		holder.tv_total_price.setText("￥"+store.getService_order_total());
		// Codes 11, 20, 30, 32 and 45 hide the whole action bar. Calling equals on the literal
		// means a null code raises no exception and falls through to the final else.
		if("11".equals(store.getStatus_code())){
			holder.rl_status.setVisibility(View.GONE);
		}else if("20".equals(store.getStatus_code())){
			holder.rl_status.setVisibility(View.GONE);
		}else if("30".equals(store.getStatus_code())){
			holder.rl_status.setVisibility(View.GONE);
		}else if("32".equals(store.getStatus_code())){
			holder.rl_status.setVisibility(View.GONE);
		}else if("45".equals(store.getStatus_code())){
			holder.rl_status.setVisibility(View.GONE);
		}else if("33".equals(store.getStatus_code())){
			if("0".equals(store.getEvaluation_status())){
				holder.rl_status.setVisibility(View.VISIBLE);
				holder.btn_appraise.setVisibility(View.VISIBLE);
				holder.btn_del.setVisibility(View.GONE);
				holder.btn_check_appraise.setVisibility(View.GONE);
			}else{
				holder.rl_status.setVisibility(View.VISIBLE);
				holder.btn_appraise.setVisibility(View.GONE);
				holder.btn_del.setVisibility(View.VISIBLE);
				holder.btn_check_appraise.setVisibility(View.VISIBLE);
			}
		}else if("0".equals(store.getStatus_code())){
			holder.rl_status.setVisibility(View.GONE);
			holder.btn_del.setVisibility(View.VISIBLE);
			holder.btn_appraise.setVisibility(View.GONE);
			holder.btn_check_appraise.setVisibility(View.GONE);
		}else{
			// Any other code shows the bar with only btn_del, whatever this recycled view last had.
			holder.rl_status.setVisibility(View.VISIBLE);
			holder.btn_del.setVisibility(View.VISIBLE);
			holder.btn_appraise.setVisibility(View.GONE);
			holder.btn_check_appraise.setVisibility(View.GONE);
		}
		
		// Listeners are replaced on every bind, so each captured position matches the row's
		// current data.
		holder.btn_appraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.appraise(position);
			}
		});
		holder.btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.del(position);
			}
		});
		
		holder.btn_check_appraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.checkAppraise(position);
			}
		});
		
		// A tap anywhere on the store block calls toShop with this row's position.
		holder.layout_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.toShop(position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_shop_name;
		TextView tv_status;
		TextView tv_content;
		TextView tv_price;
		TextView tv_total_num;
		TextView tv_total_price;
		Button btn_appraise;
		Button btn_del;
		Button btn_check_appraise;
		ImageView img_shop;
		RelativeLayout rl_status;
		LinearLayout layout_shop;
	}

	

}
