/*
 * Binds favourited products to rows that have a name, a price, an image, a share icon and a
 * selection checkbox. The checkbox is set from each item's isSelected flag, and user changes are
 * reported through MyCollectProductCallBack.select along with the position. share also goes
 * through the callback. setCallback supplies both the callback and the context the image loader
 * uses, so it must run before rows are drawn or tapped.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MyCollectProduct;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class MyCollectProductAdapter extends BaseListAdapter<MyCollectProduct> {

	Context context;
	MyCollectProductCallBack mCallBack;

	/**
	 * This is the only place context is set; without it, getView passes a null context to the
	 * image loader for any item that has an image.
	 */
	public void setCallback(Context context, MyCollectProductCallBack callback) {
		mCallBack = callback;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_my_collect_product, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_product_content);
			holder.tv_product_price = (TextView)convertView.findViewById(R.id.tv_product_price);
			holder.im_share = (ImageView)convertView.findViewById(R.id.im_share);
			holder.cb_select = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			holder.img_product = (ImageView)convertView.findViewById(R.id.img_product);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCollectProduct myCollectProduct = data.get(position);
		holder.tv_title.setText(myCollectProduct.getGoods_name());
		holder.tv_product_price.setText("￥" + myCollectProduct.getGoods_price());
		// The old listener is removed before setChecked so that restoring the saved state on a
		// recycled row does not fire the previous listener with that row's old position.
		holder.cb_select.setOnCheckedChangeListener(null);
		if(myCollectProduct.isSelected()){
			holder.cb_select.setChecked(true);
		}else{
			holder.cb_select.setChecked(false);
		}

		// A null image URL clears the drawable so that a reused row does not keep the previous
		// product's picture.
		if(myCollectProduct.getGoods_img() != null){
			BridevioImageLoader.getLoaer(context).displayImage(myCollectProduct.getGoods_img(), holder.img_product);
		}else{
			holder.img_product.setImageDrawable(null);
		}
		holder.im_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.share(position);
			}
		});
		// The listener is attached only after the state is restored, so select fires for user
		// toggles and not for binding.
		holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCallBack.select(position,isChecked);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_title ,tv_product_price;
		CheckBox cb_select;
		ImageView img_product;
		ImageView im_share;
	}

	public interface MyCollectProductCallBack {
		public void share(int position);
		public void select(int position, boolean check);
	}
}
