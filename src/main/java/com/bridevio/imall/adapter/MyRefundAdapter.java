/*
 * Binds each MyRefund into a row showing the shop, order status, trade and refund amounts, and a
 * nested list of the refunded products. Every bind builds a fresh OrderProductAdapter in refund
 * mode for that nested list. A check button forwards its row position to a MyRefundCallBack that
 * the owner registers through setCallback.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MyRefund;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class MyRefundAdapter extends BaseListAdapter<MyRefund> {

    Context context;
    /**
     * Refers only to the nested adapter built by the latest getView call; each row's ListView
     * keeps its own.
     */
    OrderProductAdapter adapter;

    public void setCallback(MyRefundCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    MyRefundCallBack mCallBack;

    /**
     * check receives the position of the row whose button was pressed.
     */
    public interface MyRefundCallBack {
        void check(int position);
    }

    public MyRefundAdapter(Context context) {
        this.context = context;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_refund, null);
			holder = new ViewHolder();
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_total_num = (TextView) convertView.findViewById(R.id.tv_total_num);
			holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
			holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.btn_check = (Button) convertView.findViewById(R.id.btn_check);
			holder.layout_shop = (LinearLayout) convertView.findViewById(R.id.layout_shop);
			holder.rl_status = (RelativeLayout) convertView.findViewById(R.id.rl_status);
			holder.lv_product = (ListView) convertView.findViewById(R.id.lv_product);
			holder.layout_order = (LinearLayout) convertView.findViewById(R.id.layout_order);
			holder.img_shop = (ImageView) convertView.findViewById(R.id.img_shop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyRefund order = data.get(position);

		holder.tv_shop_name.setText(order.getShop_name());
		holder.tv_status.setText(order.getOrder_status());
		holder.tv_total_num.setText("交易金额:￥" + order.getOrder_price() + "  退款金额:￥" + order.getRefund_total());
		// The product callbacks are empty, so taps inside the nested product list trigger no
		// detail or refund action.
		adapter = new OrderProductAdapter(context, false, new OrderProductAdapter.MyOrderProductCallBack() {

			@Override
			public void toDetail(int position) {
			}

			@Override
			public void refund(int position) {
			}
		});
		// The parent's inflater is shared, and refund mode is set before the products are loaded
		// and the adapter is attached to this row's list.
		adapter.setLayoutInflater(inflater);
		adapter.isRefund(true);
		adapter.update(order.getProducts());
		adapter.notifyDataSetChanged();
		holder.lv_product.setAdapter(adapter);
		if (order.getStore_img() != null)
			BridevioImageLoader.getLoaer(context).displayImage(order.getStore_img(), holder.img_shop);
		// Visibility is changed only when the order number equals "11"; any other value leaves the
		// status area and button as they were.
		if ("11".equals(order.getOrder_num())) {		//显示查看退款按钮
			holder.rl_status.setVisibility(View.VISIBLE);
			holder.btn_check.setVisibility(View.VISIBLE);
		}
		holder.btn_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// setCallback must have been called before a click, since mCallBack is otherwise
				// null; the captured final position identifies the row.
				mCallBack.check(position);
			}
		});
		return convertView;
	}

    private class ViewHolder {
        TextView tv_status;
        TextView tv_total_num;
        TextView tv_total_price;
        TextView tv_shop_name;
        Button btn_check;
        LinearLayout layout_shop;
        RelativeLayout rl_status;
        ListView lv_product;
        LinearLayout layout_order;
        ImageView img_shop;

    }
}
