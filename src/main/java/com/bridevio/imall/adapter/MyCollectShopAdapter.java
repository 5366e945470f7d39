/*
 * Binds favourited shops to rows that have a name, a shop image, a share icon, a selection
 * checkbox and five star slots. A star value from 1 to 4 chooses the matching star drawable, and
 * store_collection_num sets how many of the five slots show it. Any other star value fills all
 * five slots with star_5. Checkbox changes and share taps reach MyCollectShopCallBack with the row
 * position, and setCallback must supply the callback and the image-loader context first.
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
import com.bridevio.imall.bean.MyCollectShop;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class MyCollectShopAdapter extends BaseListAdapter<MyCollectShop> {



	Context context;
	MyCollectShopCallBack mCallBack;

	public void setCallback(Context context, MyCollectShopCallBack callback) {
		mCallBack = callback;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_my_collect_shop, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.cb_select = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			holder.im_share = (ImageView)convertView.findViewById(R.id.im_share);
			holder.img_shop = (ImageView)convertView.findViewById(R.id.shop_img);

			// The holder's array starts with five null entries; this loop fills them in order from
			// the id array, so index 0 maps to imgV_stars_a and index 4 to imgV_stars_e.
			for(int i = 0; i < holder.imageView.length; i++) {
				holder.imageView[i] = (ImageView) convertView.findViewById(holder.id[i]);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCollectShop myCollectShop = data.get(position);
		holder.tv_title.setText(myCollectShop.getStore_name());

		int star = myCollectShop.getStar();
		int credit_value = myCollectShop.getStore_collection_num();

		// star selects which drawable is used, and store_collection_num selects how many slots use
		// it.
		if (star == 1 || star == 2 || star == 3 || star == 4) {
			int img = R.drawable.star_1;

			if (star == 1) {
				img = R.drawable.star_1;
			}else if (star == 2)  {
				img = R.drawable.star_2;
			}else if (star == 3)  {
				img = R.drawable.star_3;
			}else if (star == 4)  {
				img = R.drawable.star_4;
			}

			// only as many star views as the layout provides
			for(int i = 0; i < holder.imageView.length; i++) {
				// Example: star 2 and a value of 3 put star_2 in slots 0 to 2 and clear slots 3
				// and 4; a value of 0 or less clears all five, and a value of 5 or more fills all
				// five.
				if (i < credit_value) {
					holder.imageView[i].setImageResource(img);
				} else {
					holder.imageView[i].setImageDrawable(null);
				}
			}

		}else  {
			// Star values outside 1 to 4, such as 0, 5 or negative values, ignore the count and
			// show star_5 in every slot.
			for(int i = 0; i < holder.imageView.length; i++) {
				holder.imageView[i].setImageResource(R.drawable.star_5);
			}
		}



		// The old listener is detached before the saved state is restored, so binding a recycled
		// row does not report a change for the position it held before.
		holder.cb_select.setOnCheckedChangeListener(null);
		if(myCollectShop.isSelected()){
			holder.cb_select.setChecked(true);
		}else{
			holder.cb_select.setChecked(false);
		}

		if(myCollectShop.getStore_img() != null){
			BridevioImageLoader.getLoaer(context).displayImage(myCollectShop.getStore_img(), holder.img_shop);
		} else {
			holder.img_shop.setImageDrawable(null);
		}

		holder.im_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.share(position);
			}
		});
		holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCallBack.select(position,isChecked);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_title;
		CheckBox cb_select;
		ImageView im_share;
		ImageView img_shop;
		private ImageView imgV_A, imgV_B, imgV_C, imgV_D, imgV_E;
		/**
		 * These entries are copied while the five single fields are still null, so the array
		 * begins with nulls and getView fills it; the single fields themselves are never assigned.
		 */
		private ImageView[] imageView = {imgV_A,imgV_B,imgV_C,imgV_D,imgV_E};
		private int[] id = {R.id.imgV_stars_a,R.id.imgV_stars_b,R.id.imgV_stars_c,R.id.imgV_stars_d,R.id.imgV_stars_e};
	}

	public interface MyCollectShopCallBack {
		public void share(int position);
		public void select(int position, boolean check);
	}
}
