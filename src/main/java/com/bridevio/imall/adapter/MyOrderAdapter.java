/*
 * Binds MyOrder records to item_my_order rows: store and shop header, a nested product list driven
 * by a fresh OrderProductAdapter, a totals bar and nine action buttons. Which text, totals and
 * buttons appear is chosen from status_code, isService and the isAll flag, and each visibility
 * this adapter changes is set again on every bind because row views are recycled. Every tap goes
 * to the MyOrderCallBack given through setCallback, with the row position and, for refunds, the
 * product position. The callback is used without a null check, so it has to be set before rows can
 * be tapped.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MyOrder;
import com.bridevio.imall.imageloader.ImageLoader;
import com.bridevio.imall.view.MyListView;

import java.text.DecimalFormat;

public class MyOrderAdapter extends BaseListAdapter<MyOrder> {
	/**
	 * Reassigned on each getView, so it points only at the product adapter of the row bound last;
	 * every row's list keeps its own instance.
	 */
	OrderProductAdapter adapter;
	MyOrderCallBack mCallBack;
	/**
	 * False by default. When true every order shows the totals bar; when false only a service
	 * order with status "11" does.
	 */
	boolean isAll = false;
	Context context;
	ImageLoader imageLoader;

	/**
	 * Stored for the listeners created in getView; none of them checks it for null.
	 */
	public void setCallback(MyOrderCallBack callback) {
		this.mCallBack = callback;
	}

	/**
	 * Every position argument indexes this adapter's data, as captured when the row was last
	 * bound.
	 */
	public interface MyOrderCallBack {
		public void toDetail(int position);

		/**
		 * productPosition indexes the order's product list, as reported by the nested
		 * OrderProductAdapter.
		 */
		void refund(int position, int productPosition);

		void pay(int position);

		void delOrder(int position);

		void cancelOrder(int position);

		void appraise(int position);

		void checkLogistics(int position);

		void gotoShop(int position);

		void confirmDelivery(int position);

		void cancelStoreInstall(int position);

		void confirmStoreInstall(int position);

		void confirmInstall(int position);

		void refundDetail(int position);

		/**
		 * 跳转至服务单详情
		 * 
		 * @param position
		 */
		void toServiceOrderDetail(int position);
	}

	/**
	 * Read only during getView, so rows already on screen keep their old totals until bound again.
	 */
	public void setIsAll(boolean isAll) {
		this.isAll = isAll;
	}

	/**
	 * The context is kept for the nested product adapters created per bind and for image loading.
	 */
	public MyOrderAdapter(Context context) {
		super();
		this.context = context;
		// Created once here and shared by every row for store images.
		imageLoader = new ImageLoader(context, "order_shop_list");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// First use inflates the row and caches its children in a ViewHolder tag; recycled rows
		// reuse them, so every state set below has to be reset on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_order, null);
			holder = new ViewHolder();
			holder.tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
			holder.tv_sstore_amount = (TextView) convertView.findViewById(R.id.tv_sstore_amount);
			holder.tv_intall_price = (TextView) convertView.findViewById(R.id.tv_intall_price);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_total_num = (TextView) convertView.findViewById(R.id.tv_total_num);
			holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
			holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
			holder.btn_appraise = (Button) convertView.findViewById(R.id.btn_appraise);
			holder.btn_logistics = (Button) convertView.findViewById(R.id.btn_logistics);
			holder.btn_delivery = (Button) convertView.findViewById(R.id.btn_delivery);
			holder.btn_install = (Button) convertView.findViewById(R.id.btn_install);
			holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
			holder.btn_service_code = (Button) convertView.findViewById(R.id.btn_service_code);
			holder.btn_refund_detail = (Button) convertView.findViewById(R.id.btn_refund_detail);
			holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
			holder.layout_shop = (LinearLayout) convertView.findViewById(R.id.layout_shop);
			holder.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
			holder.rl_status = (RelativeLayout) convertView.findViewById(R.id.rl_status);
			holder.lv_product = (MyListView) convertView.findViewById(R.id.lv_product);
			holder.layout_order = (LinearLayout) convertView.findViewById(R.id.layout_order);
			holder.img_shop = (ImageView) convertView.findViewById(R.id.img_shop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyOrder order = data.get(position);
		holder.tv_store_name.setText(order.getStore_name());
		// Amount and unit price are shown as text behind "x" and "￥"; nothing is parsed here.
		holder.tv_sstore_amount.setText("x" + order.getAmount());
		holder.tv_intall_price.setText("￥" + order.getPrice());
		holder.tv_type.setText(order.getType() + " 服务");
		// Service orders show shop_name only at status "11" and store_name otherwise; both status
		// "11" branches set the same text, so isAll does not change it. Product orders always show
		// shop_name.
		if (data.get(position).isService()) {
			if (isAll && "11".equals(order.getStatus_code())) {
				holder.tv_shop_name.setText(order.getShop_name());
			} else if ("11".equals(order.getStatus_code())) {
				holder.tv_shop_name.setText(order.getShop_name());
			} else {
				holder.tv_shop_name.setText(order.getStore_name());
			}
		} else {
			holder.tv_shop_name.setText(order.getShop_name());
		}
		holder.tv_status.setText(order.getOrder_status());
		// Four totals cases, checked in order: a status "11" service order shows products,
		// services and order_price; other service orders, only with isAll, hide the product list
		// and show service_order_total; product orders with isAll show a computed net total;
		// everything else hides the bar.
		if ("11".equals(order.getStatus_code()) && order.isService()) {//商品和服务单都需要显示价格
			holder.rl_bottom.setVisibility(View.VISIBLE);
			holder.lv_product.setVisibility(View.VISIBLE);
			holder.tv_total_num.setText("共" + order.getProduct_total() + "件商品，共" + order.getAmount() + "项服务，订单总额：");
			holder.tv_total_price.setText("￥" + order.getOrder_price());
		} else if (data.get(position).isService() && isAll) {
			holder.rl_bottom.setVisibility(View.VISIBLE);
			holder.lv_product.setVisibility(View.GONE);
			holder.tv_total_num.setText("共" + order.getAmount() + "项服务，订单总额：");
			holder.tv_total_price.setText("￥" + order.getService_order_total());
		} else if (!data.get(position).isService() && isAll) {
			holder.rl_bottom.setVisibility(View.VISIBLE);
			holder.lv_product.setVisibility(View.VISIBLE);
			// Only this branch sets clickable directly; the click listener attached below makes
			// the bar clickable in every case anyway.
			holder.rl_bottom.setClickable(true);
			holder.tv_total_num.setText("共" + order.getProduct_total() + "件商品，订单总额：");
			// Net total is order_price minus price times amount, e.g. "120.50" - "30" × "2" =
			// 60.5, shown as "￥60.50"; a null price skips the subtraction. Non-numeric values make
			// the parse calls throw NumberFormatException.
			double price;
			if (order.getPrice() != null) {
				price = Double.parseDouble(order.getOrder_price())
						- Double.parseDouble(order.getPrice()) * Integer.parseInt(order.getAmount());
			} else {
				price = Double.parseDouble(order.getOrder_price());
			}
			// Formats with two decimals; the separator follows the default locale, so some locales
			// print a comma.
			DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
			dt.applyPattern("0.00");
			holder.tv_total_price.setText("￥" + dt.format(price).toString());
		} else {
			holder.rl_bottom.setVisibility(View.GONE);
			holder.lv_product.setVisibility(View.VISIBLE);
			holder.tv_total_num.setText("共" + order.getProduct_total() + "件商品，订单总额：");
			// Same net total as the isAll product branch; the text is filled in although the bar
			// is hidden here.
			double price;
			if (order.getPrice() != null) {
				price = Double.parseDouble(order.getOrder_price())
						- Double.parseDouble(order.getPrice()) * Integer.parseInt(order.getAmount());
			} else {
				price = Double.parseDouble(order.getOrder_price());
			}
			DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
			dt.applyPattern("0.00");
			holder.tv_total_price.setText("￥" + dt.format(price).toString());
		}
		// Created on every bind; its refund callback forwards this row's position with the product
		// position, while its toDetail does nothing, leaving product taps to the item listener
		// below.
		adapter = new OrderProductAdapter(context, false,
				new OrderProductAdapter.MyOrderProductCallBack() {
					@Override
					public void toDetail(int productPosition) {

					}

					@Override
					public void refund(int productPosition) {
						mCallBack.refund(position, productPosition);
					}
				});
		// Shares this adapter's inflater, and update loads the order's products before the adapter
		// is attached to the nested list.
		adapter.setLayoutInflater(inflater);
		adapter.isRefund(false);
			adapter.update(order.getProduct());
			holder.lv_product.setAdapter(adapter);
		// Any product row opens the order's detail; the tapped index is ignored.
		holder.lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mCallBack.toDetail(position);
			}
		});
		
		// The totals bar opens the same detail as a product tap.
		holder.rl_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallBack.toDetail(position);
			}
		});

		// The image is requested only when store_img is non-null.
		if (order.getStore_img() != null) {
			imageLoader.DisplayImage(order.getStore_img(), "1.0", context,
					holder.img_shop);
		}
		// Status chain: every branch sets all nine buttons and rl_status, since a recycled row
		// would otherwise keep the previous order's buttons, and each ends with setStatus(0) and a
		// refresh of the product list. An unknown or null status_code falls to the last branch,
		// which hides every button.
		if ("11".equals(order.getStatus_code())) {
			holder.rl_status.setVisibility(View.VISIBLE);
			holder.btn_cancel.setVisibility(View.VISIBLE);
			holder.btn_pay.setVisibility(View.VISIBLE);
			holder.btn_appraise.setVisibility(View.GONE);
			holder.btn_logistics.setVisibility(View.GONE);
			holder.btn_delivery.setVisibility(View.GONE);
			holder.btn_install.setVisibility(View.GONE);
			holder.btn_refund_detail.setVisibility(View.GONE);
			holder.btn_service_code.setVisibility(View.GONE);
			holder.btn_del.setVisibility(View.GONE);
			adapter.setStatus(0);
			adapter.notifyDataSetChanged();
		} else if ("20".equals(order.getStatus_code())) {
			// Status "20" shows only the service-code button.
			holder.rl_status.setVisibility(View.VISIBLE);
			holder.btn_cancel.setVisibility(View.GONE);
			holder.btn_pay.setVisibility(View.GONE);
			holder.btn_appraise.setVisibility(View.GONE);
			holder.btn_logistics.setVisibility(View.GONE);
			holder.btn_delivery.setVisibility(View.GONE);
			holder.btn_install.setVisibility(View.GONE);
			holder.btn_refund_detail.setVisibility(View.GONE);
			holder.btn_service_code.setVisibility(View.VISIBLE);
			holder.btn_del.setVisibility(View.GONE);
			adapter.setStatus(0);
			adapter.notifyDataSetChanged();
		} else if ("30".equals(order.getStatus_code())) {
			// Status "30": with to_sstore "1" the service code is shown, plus delivery
			// confirmation only when remind_buyer_status is "1"; otherwise delivery only. Product
			// orders also get logistics.
			if ("1".equals(order.getTo_sstore())) {
				if ("1".equals(order.getRemind_buyer_status())) {
					holder.btn_delivery.setVisibility(View.VISIBLE);
				} else {
					holder.btn_delivery.setVisibility(View.GONE);
				}
				holder.btn_service_code.setVisibility(View.VISIBLE);
			} else {
				holder.btn_delivery.setVisibility(View.VISIBLE);
				holder.btn_service_code.setVisibility(View.GONE);
			}
			if (data.get(position).isService()) {
				holder.btn_logistics.setVisibility(View.GONE);
			} else {
				holder.btn_logistics.setVisibility(View.VISIBLE);
			}
			holder.rl_status.setVisibility(View.VISIBLE);
			holder.btn_cancel.setVisibility(View.GONE);
			holder.btn_pay.setVisibility(View.GONE);
			holder.btn_appraise.setVisibility(View.GONE);
			holder.btn_install.setVisibility(View.GONE);
			holder.btn_refund_detail.setVisibility(View.GONE);
			holder.btn_del.setVisibility(View.GONE);
			adapter.setStatus(0);
			adapter.notifyDataSetChanged();
		} else if ("32".equals(order.getStatus_code())) {
			// Status "32": delivery confirmation and service code.
			holder.rl_status.setVisibility(View.VISIBLE);
			holder.btn_delivery.setVisibility(View.VISIBLE);
			holder.btn_cancel.setVisibility(View.GONE);
			holder.btn_pay.setVisibility(View.GONE);
			holder.btn_appraise.setVisibility(View.GONE);
			holder.btn_logistics.setVisibility(View.GONE);
			holder.btn_install.setVisibility(View.GONE);
			holder.btn_refund_detail.setVisibility(View.GONE);
			holder.btn_service_code.setVisibility(View.VISIBLE);
			holder.btn_del.setVisibility(View.GONE);
			adapter.setStatus(0);
			adapter.notifyDataSetChanged();
		} else if ("45".equals(order.getStatus_code())) {

			// Status "45": refund detail and logistics.
			holder.rl_status.setVisibility(View.VISIBLE);
			holder.btn_refund_detail.setVisibility(View.VISIBLE);
			holder.btn_cancel.setVisibility(View.GONE);
			holder.btn_pay.setVisibility(View.GONE);
			holder.btn_appraise.setVisibility(View.GONE);
			holder.btn_logistics.setVisibility(View.VISIBLE);
			holder.btn_delivery.setVisibility(View.GONE);
			holder.btn_install.setVisibility(View.GONE);
			holder.btn_service_code.setVisibility(View.GONE);
			holder.btn_del.setVisibility(View.GONE);
			adapter.setStatus(0);
			adapter.notifyDataSetChanged();
		} else if ("40".equals(order.getStatus_code())) {
			holder.rl_status.setVisibility(View.VISIBLE);
			// Product orders: an evaluation_status of "0" shows appraise whatever the other fields
			// hold, since all four "0" branches set the same buttons; any other value shows refund
			// detail and delete.
			if (!order.isService()) {
				if ("0".equals(order.getEvaluation_status()) && "40".equals(order.getService_order_code())) {
					holder.btn_appraise.setVisibility(View.VISIBLE);
					holder.btn_refund_detail.setVisibility(View.GONE);
					holder.btn_del.setVisibility(View.GONE);
				} else if ("0".equals(order.getEvaluation_status()) && "1".equals(order.getService_evaluation_status())) {
					holder.btn_appraise.setVisibility(View.VISIBLE);
					holder.btn_refund_detail.setVisibility(View.GONE);
					holder.btn_del.setVisibility(View.GONE);
				} else if ("0".equals(order.getEvaluation_status()) && "0".equals(order.getService_evaluation_status())) {
					holder.btn_appraise.setVisibility(View.VISIBLE);
					holder.btn_refund_detail.setVisibility(View.GONE);
					holder.btn_del.setVisibility(View.GONE);
				} else if ("0".equals(order.getEvaluation_status())) {
					holder.btn_appraise.setVisibility(View.VISIBLE);
					holder.btn_refund_detail.setVisibility(View.GONE);
					holder.btn_del.setVisibility(View.GONE);
				} else {
					holder.btn_appraise.setVisibility(View.GONE);
					holder.btn_refund_detail.setVisibility(View.VISIBLE);
					holder.btn_del.setVisibility(View.VISIBLE);
				}
			} else {
				//服务的按服务单是否评价显示
				if ("0".equals(order.getService_evaluation_status()) && "33".equals(order.getService_order_code()) && "1".equals(order.getEvaluation_status())) {
					// Service orders with service_order_code "33": a service_evaluation_status of
					// "0" shows appraise whatever evaluation_status is, as this and the third
					// branch set the same buttons; "1" shows refund detail and delete.
					holder.btn_appraise.setVisibility(View.VISIBLE);
					holder.btn_refund_detail.setVisibility(View.GONE);
					holder.btn_del.setVisibility(View.GONE);
				} else if ("1".equals(order.getService_evaluation_status()) && "33".equals(order.getService_order_code())) {
					holder.btn_appraise.setVisibility(View.GONE);
					holder.btn_refund_detail.setVisibility(View.VISIBLE);
					holder.btn_del.setVisibility(View.VISIBLE);
				} else if ("0".equals(order.getService_evaluation_status()) && "33".equals(order.getService_order_code())) {
					holder.btn_appraise.setVisibility(View.VISIBLE);
					holder.btn_refund_detail.setVisibility(View.GONE);
					holder.btn_del.setVisibility(View.GONE);
				}  else {
					// Reached when service_order_code is not "33" or service_evaluation_status is
					// neither "0" nor "1"; the whole status bar is hidden.
					holder.btn_appraise.setVisibility(View.GONE);
					holder.btn_refund_detail.setVisibility(View.GONE);
					holder.btn_del.setVisibility(View.GONE);
					holder.rl_status.setVisibility(View.GONE);
				}
			}
			// Buttons not decided above are hidden for every status "40" order.
			holder.btn_logistics.setVisibility(View.GONE);
			holder.btn_cancel.setVisibility(View.GONE);
			holder.btn_pay.setVisibility(View.GONE);
			holder.btn_delivery.setVisibility(View.GONE);
			holder.btn_install.setVisibility(View.GONE);
			holder.btn_service_code.setVisibility(View.GONE);
			adapter.setStatus(0);
			adapter.notifyDataSetChanged();
		} else if ("0".equals(order.getStatus_code())) { //只显示删除按钮
			holder.rl_status.setVisibility(View.VISIBLE);
			holder.btn_del.setVisibility(View.VISIBLE);
			holder.btn_cancel.setVisibility(View.GONE);
			holder.btn_pay.setVisibility(View.GONE);
			holder.btn_appraise.setVisibility(View.GONE);
			holder.btn_logistics.setVisibility(View.GONE);
			holder.btn_delivery.setVisibility(View.GONE);
			holder.btn_install.setVisibility(View.GONE);
			holder.btn_service_code.setVisibility(View.GONE);
			holder.btn_refund_detail.setVisibility(View.GONE);
			adapter.setStatus(0);
			adapter.notifyDataSetChanged();
		} else {
			holder.rl_status.setVisibility(View.VISIBLE);
			holder.btn_cancel.setVisibility(View.GONE);
			holder.btn_pay.setVisibility(View.GONE);
			holder.btn_appraise.setVisibility(View.GONE);
			holder.btn_logistics.setVisibility(View.GONE);
			holder.btn_delivery.setVisibility(View.GONE);
			holder.btn_install.setVisibility(View.GONE);
			holder.btn_refund_detail.setVisibility(View.GONE);
			holder.btn_service_code.setVisibility(View.GONE);
			holder.btn_del.setVisibility(View.GONE);
			adapter.setStatus(0);
			adapter.notifyDataSetChanged();
		}
		// Listeners are rebound on every bind so the captured position always matches the row's
		// current order.
		holder.btn_appraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.appraise(position);
			}
		});
		holder.btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.pay(position);
			}
		});
		holder.btn_logistics.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.checkLogistics(position);
			}
		});
		holder.btn_delivery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.confirmDelivery(position);
			}
		});
		holder.layout_shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.gotoShop(position);
			}
		});
		holder.btn_install.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.confirmInstall(position);
			}
		});
		holder.btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.cancelOrder(position);
			}
		});
		holder.btn_refund_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.refundDetail(position);
			}
		});

		holder.btn_service_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.toServiceOrderDetail(position);
			}
		});

		holder.btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.delOrder(position);
			}
		});
		return convertView;
	}

	/**
	 * One holder per inflated row, caching every child view getView touches.
	 */
	private class ViewHolder {
		Button btn_pay;
		ImageView img_shop;
		Button btn_del;
		Button btn_appraise;
		Button btn_logistics;
		Button btn_delivery;
		Button btn_install;
		Button btn_cancel;
		Button btn_service_code;
		Button btn_refund_detail;
		TextView tv_store_name;
		TextView tv_sstore_amount;// 商品数量
		TextView tv_intall_price;
		TextView tv_status;
		TextView tv_type;
		TextView tv_total_num;
		TextView tv_total_price;
		TextView tv_shop_name;
		LinearLayout layout_shop;
		RelativeLayout rl_bottom;
		RelativeLayout rl_status;
		MyListView lv_product;
		LinearLayout layout_order;
	}
}
