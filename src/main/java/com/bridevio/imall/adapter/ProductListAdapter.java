/*
 * Binds product list rows: title, shipping city, a two-decimal price, a struck-through original
 * price when there is a discount, the shop name and the product image. The screen width read once
 * in the constructor decides whether long shop names are shortened in getView.
 */
package com.bridevio.imall.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.Product;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.CommonUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ProductListAdapter extends BaseListAdapter<Product> {
	Activity mContext;
	int screenWidth;
	public ProductListAdapter(Activity context){
		this.mContext= context;
		screenWidth = CommonUtil.getWidthPixels(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_list, null);
			holder = new ViewHolder();
			holder.tv_product_desc = (TextView) convertView.findViewById(R.id.tv_product_desc);
			holder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
			holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.tv_product_price_pre = (TextView) convertView.findViewById(R.id.tv_product_price_pre);
			// The strike-through flag is ORed into the paint's existing flags once per inflated
			// row, and recycled rows keep it.
			holder.tv_product_price_pre.getPaint().setFlags(holder.tv_product_price_pre.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.img_product = (ImageView) convertView.findViewById(R.id.img_product);
			
			holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			holder.tv_city.setVisibility(View.VISIBLE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_city.setText(data.get(position).getShipping_city());
		// Prices are strings turned into BigDecimal and printed with two decimals, so 5 becomes
		// 5.00 and 12.5 becomes 12.50; a non-numeric string makes new BigDecimal throw
		// NumberFormatException.
		DecimalFormat format = new DecimalFormat("##0.00");
		holder.tv_product_desc.setText(data.get(position).getProduct_title());
		
		holder.tv_product_price.setText("￥"+format.format(new BigDecimal(data.get(position).getPrice())));
		// The original price is shown only when both the discount and the original price strings
		// are non-empty.
		if(!"".equals(data.get(position).getDiscount_price()) && !"".equals(data.get(position).getOrigin_price())){
			holder.tv_product_price_pre.setVisibility(View.VISIBLE);
			holder.tv_product_price_pre.setText("￥"+format.format(new BigDecimal(data.get(position).getOrigin_price())));
		}else{
			holder.tv_product_price_pre.setVisibility(View.GONE);
		}
		String strShopName = data.get(position).getShop_name();
		// On screens narrower than 720 px, with a discount, an original price string longer than 6
		// characters and a shop name of at least 8, the name is cut to its first 7 characters plus
		// an ellipsis, so a 10-character name becomes 7 characters followed by three dots.
		if(!"".equals(data.get(position).getDiscount_price()) && screenWidth < 720 && data.get(position).getOrigin_price().length() > 6 && strShopName.length() >= 8){
			strShopName = strShopName.substring(0,7);
			strShopName = strShopName +"...";
		}
		holder.tv_shop_name.setText(strShopName);
		BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg_url(), holder.img_product);	
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_product_desc;
		TextView tv_product_price;
		TextView tv_city;
		TextView tv_shop_name;
		TextView tv_product_price_pre;
		ImageView img_product;
	}

}
