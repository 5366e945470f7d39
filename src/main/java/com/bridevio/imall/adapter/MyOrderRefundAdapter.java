/*
 * Fills one list row per MyOrderRefund with its description, quantity, price and product image,
 * using the data list and inflater inherited from BaseListAdapter. A ViewHolder cached in each
 * row's tag lets recycled rows skip repeated view lookups, so each call only rebinds text and
 * image for the given position.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MyOrderRefund;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class MyOrderRefundAdapter extends BaseListAdapter<MyOrderRefund> {
	
	Context context;
	
	public MyOrderRefundAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row can be reused, so the layout is inflated and its views
		// are looked up once and stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_order_refund, null);
			holder = new ViewHolder();
			holder.tv_product_desc = (TextView)convertView.findViewById(R.id.tv_product_desc);
			holder.tv_product_amout = (TextView)convertView.findViewById(R.id.tv_product_amout);
			holder.tv_product_price = (TextView)convertView.findViewById(R.id.tv_product_price);
			holder.img_product = (ImageView)convertView.findViewById(R.id.img_product);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyOrderRefund refund = data.get(position);
		holder.tv_product_desc.setText(refund.getDesc());
		holder.tv_product_amout.setText("数量:" + refund.getAmout());
		holder.tv_product_price.setText("价格:￥" + refund.getPrice());
		BridevioImageLoader.getLoaer(context).displayImage(refund.getImg(), holder.img_product);
		return convertView;
	}
	 
	private class ViewHolder {
		TextView tv_product_desc;
		TextView tv_product_amout;
		TextView tv_product_price;
		ImageView img_product;
	}
 
	
}
