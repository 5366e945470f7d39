/*
 * Renders each HomeBrand module as an item_home_brand block with a coloured title, an optional
 * right-hand link, three category images in a band sized from the screen width and, on the first
 * module only, up to four product images. Each category image, product image and the title link
 * forwards its row position to the CallBack supplied by the host, which decides what the tap does.
 * Sizes are recomputed on every bind from the default display width read through WindowManager,
 * and listeners are reattached on every bind as well.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.HomeBrand;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class HomeBrandAdapter extends BaseListAdapter<HomeBrand> {
	/**
	 * Title colours, picked by row position, one for each remainder 0 to 3.
	 */
	String[] colors = new String[] { "#3268CC", "#1D9EE0", "#39AC69", "#e60014"};
	Context mContext;
	CallBack mCallBack;
	/**
	 * Fetched again on every getView call and used only to read the display width.
	 */
	WindowManager wm;

	/**
	 * Host hooks, each called with the adapter position of the tapped row. toType serves the title
	 * link, toCate1 to toCate3 the three category images, and toCate4 to toCate7 the four product
	 * images in order.
	 */
	public interface CallBack {
		void toType(int position);

		void toCate1(int position);

		void toCate2(int position);

		void toCate3(int position);

		void toCate4(int position);

		void toCate5(int position);

		void toCate6(int position);

		void toCate7(int position);
	}

	String url;

	public HomeBrandAdapter(Context cx, CallBack mCallBack) {
		this.mContext = cx;
		this.mCallBack = mCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_brand, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_title_right = (TextView) convertView
					.findViewById(R.id.tv_title_right);
			holder.img_cate1 = (ImageView) convertView.findViewById(R.id.img_cate1);
			holder.img_cate2 = (ImageView) convertView.findViewById(R.id.img_cate2);
			holder.img_cate3 = (ImageView) convertView.findViewById(R.id.img_cate3);
			holder.layout_product = (LinearLayout) convertView.findViewById(R.id.layout_product);
			holder.layout_cate = (LinearLayout) convertView.findViewById(R.id.layout_cate);
			holder.img_product1 = (ImageView) convertView.findViewById(R.id.img_product1);
			holder.img_product2 = (ImageView) convertView.findViewById(R.id.img_product2);
			holder.img_product3 = (ImageView) convertView.findViewById(R.id.img_product3);
			holder.img_product4 = (ImageView) convertView.findViewById(R.id.img_product4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		wm=(WindowManager)mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		holder.tv_title.setText(data.get(position).getModule_name());
		// For non-negative positions, (position + 4) % 4 equals position % 4, so rows 0, 1, 2, 3
		// and 4 get colours 0, 1, 2, 3 and 0.
		holder.tv_title.setTextColor(Color.parseColor(colors[(position + 4) % 4]));
		// getModule_id must not be null because equals is called on it; an empty id hides the
		// link, and any other value shows it.
		if (!data.get(position).getModule_id().equals("")) {
			holder.tv_title_right.setVisibility(View.VISIBLE);
		}else{
			holder.tv_title_right.setVisibility(View.GONE);
		}
		// Listeners are replaced on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		holder.tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.toType(position);
			}
		});

		// The category band is 3/8 of the screen width tall; on a 1080-pixel display that is
		// 1080*3/8 = 405 pixels. Multiplying before dividing avoids losing precision in integer
		// arithmetic.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				wm.getDefaultDisplay().getWidth()*3 / 8);
		holder.layout_cate.setLayoutParams(lp);
		BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg1(), holder.img_cate1);
		BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg2(), holder.img_cate2);
		BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg3(), holder.img_cate3);
		// Square product tiles a quarter of the screen width on each side, 270 by 270 on a
		// 1080-pixel display.
		LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
				  wm.getDefaultDisplay().getWidth()/4,wm.getDefaultDisplay().getWidth()/4);
		
		// Only the first module gets a product strip; every other row hides layout_product, so a
		// recycled first-row view does not carry its strip into a later row.
		if(position==0){
			
			// Each product slot is shown only when its id (getId4 to getId7) is non-null, and its
			// image comes from the matching getImg4 to getImg7.
			if(data.get(position).getId4()!=null){
				holder.layout_product.setVisibility(View.VISIBLE);
				holder.img_product1.setVisibility(View.VISIBLE);
				holder.img_product1.setLayoutParams(sp_params);
				BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg4(), holder.img_product1);
			}else{
				holder.img_product1.setVisibility(View.GONE);
			}
			if(data.get(position).getId5()!=null){
				holder.img_product2.setVisibility(View.VISIBLE);
				holder.img_product2.setLayoutParams(sp_params);
				BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg5(), holder.img_product2);
			}else{
				holder.img_product2.setVisibility(View.GONE);
			}
			if(data.get(position).getId6()!=null){
				holder.img_product3.setVisibility(View.VISIBLE);
				holder.img_product3.setLayoutParams(sp_params);
				BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg6(), holder.img_product3);
			}else{
				holder.img_product3.setVisibility(View.GONE);
			}
			if(data.get(position).getId7()!=null){
				holder.img_product4.setVisibility(View.VISIBLE);
				holder.img_product4.setLayoutParams(sp_params);
				BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg7(), holder.img_product4);
			}else{
				holder.img_product4.setVisibility(View.GONE);
			}
		}else{
			holder.layout_product.setVisibility(View.GONE);
		}
		
		
		holder.img_cate1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.toCate1(position);
			}
		});
		holder.img_cate2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.toCate2(position);
			}
		});
		holder.img_cate3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.toCate3(position);
			}
		});
		// Product images map to toCate4 through toCate7 in slot order.
		holder.img_product1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.toCate4(position);
			}
		});
		holder.img_product2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.toCate5(position);
			}
		});
		holder.img_product3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.toCate6(position);
			}
		});
		holder.img_product4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallBack.toCate7(position);
			}
		});
		return convertView;
	}

	/**
	 * Child views found once per inflated row; layout_cate is resized and layout_product shown or
	 * hidden on each bind.
	 */
	private class ViewHolder {
		TextView tv_title;
		TextView tv_title_right;
		ImageView img_cate1;
		ImageView img_cate2;
		ImageView img_cate3;
		ImageView img_product1;
		ImageView img_product2;
		ImageView img_product3;
		ImageView img_product4;
		LinearLayout layout_product;
		LinearLayout layout_cate;
	}

}
