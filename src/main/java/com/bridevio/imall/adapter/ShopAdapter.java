/*
 * Fills shop list rows from MyCollectShop items. getView inflates item_shop only when no recycled
 * row is given, caches its views in a ViewHolder stored as the row's tag, then sets the name, the
 * praise percentage, five star images and the shop image. The number of lit stars and the star
 * drawable come from two separate fields, store_score and star.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MyCollectShop;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * 店铺关注
 */
public class ShopAdapter extends BaseListAdapter<MyCollectShop> {
	/**
	 * Caches one row's views. The imageView array starts with five nulls because the imgV fields
	 * are still null when it is built, and getView fills slot i from the resource id at the same
	 * index of id.
	 */
	private class ViewHolder {
		TextView tv_title;
		TextView tv_praise;
		ImageView img_shop;

		private ImageView imgV_A;
		private ImageView imgV_B;
		private ImageView imgV_C;
		private ImageView imgV_D;
		private ImageView imgV_E;
		private ImageView[] imageView = { imgV_A, imgV_B, imgV_C, imgV_D,
				imgV_E };
		private int id[] = { R.id.imgV_stars_a, R.id.imgV_stars_b,
				R.id.imgV_stars_c, R.id.imgV_stars_d, R.id.imgV_stars_e };
	}

	/**
	 * inflater and data are not declared here and come from BaseListAdapter.
	 */
	Context context;

	public ShopAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.tv_praise = (TextView) convertView
					.findViewById(R.id.tv_praise);
			holder.img_shop = (ImageView) convertView
					.findViewById(R.id.shop_img);
			for (int i = 0; i < holder.imageView.length; i++) {
				holder.imageView[i] = (ImageView) convertView
						.findViewById(holder.id[i]);
			}
			// The tag lets the else branch reuse the holder without calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyCollectShop shop = data.get(position);
		holder.tv_title.setText(shop.getStore_name());
		// Example: a praise of 98 shows the label followed by 98%.
		holder.tv_praise.setText("卖家好评率:" + shop.getPraise() + "%");
		// 星星
		int store_score = shop.getStore_score();
		int star = shop.getStar();
		int img = R.drawable.star_1;
		// Only star values 1 to 4 pick a drawable and limit the lit count to store_score. With
		// star 3 and store_score 2, slots 0 and 1 show star_3 and slots 2 to 4 get resource 0,
		// which leaves them with no image. Any other star value, 0 included, fills all five slots
		// with star_5 whatever store_score is.
		if (star == 1 || star == 2 || star == 3 || star == 4) {
			if (star == 1) {
				img = R.drawable.star_1;
			} else if (star == 2) {
				img = R.drawable.star_2;
			} else if (star == 3) {
				img = R.drawable.star_3;
			} else if (star == 4) {
				img = R.drawable.star_4;
			}
			for (int i = 0; i < holder.imageView.length; i++) {
				holder.imageView[i].setImageResource(i < store_score ? img : 0);
			}
		} else {
			for (int i = 0; i < holder.imageView.length; i++) {
				holder.imageView[i].setImageResource(R.drawable.star_5);
			}
		}
		// With a null URL the image view is cleared.
		if (shop.getStore_img() != null) {

			// An empty but non-null URL still goes to the loader.
			BridevioImageLoader.getLoaer(context).displayImage(
					shop.getStore_img(), holder.img_shop);
		} else {
			holder.img_shop.setImageDrawable(null);
		}

		return convertView;
	}
}
