/*
 * Binds Product items to item_product_grid cells. Title and shop name are set as text, and the
 * image goes through BridevioImageLoader. Prices are parsed as BigDecimal and formatted to two
 * decimals behind a yuan sign. The original price shows only when both the discount and original
 * prices are non-empty.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.Product;
import com.bridevio.imall.imageloader.BridevioImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Product grid cells: image, title, price, the struck-through original price when discounted, and
 * the shop name.
 */
public class ProductGridAdapter extends BaseListAdapter<Product> {

	Context mContext;

	public ProductGridAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_grid, null);
			holder = new ViewHolder();
			holder.img_product = (ImageView) convertView.findViewById(R.id.img_product);
			holder.tv_product_desc = (TextView) convertView.findViewById(R.id.tv_product_desc);
			holder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
			holder.tv_product_price_pre = (TextView) convertView.findViewById(R.id.tv_product_price_pre);
			// Strike-through is set on the paint once, when the cell is inflated. It stays with
			// the view through recycling, so binds change only text and visibility.
			holder.tv_product_price_pre.getPaint().setFlags(holder.tv_product_price_pre.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = data.get(position);
		// The pattern ##0.00 always gives two decimals with no grouping, rounding half-even:
		// "12.5" shows ￥12.50, "0.5" ￥0.50, "1234.567" ￥1234.57 and "12.345" ￥12.34.
		DecimalFormat format = new DecimalFormat("##0.00");
		holder.tv_product_desc.setText(product.getProduct_title());
		// getPrice must be a valid decimal string, since new BigDecimal throws
		// NumberFormatException on text such as an empty string.
		holder.tv_product_price.setText("￥" + format.format(new BigDecimal(product.getPrice())));
		if (!"".equals(product.getDiscount_price()) && !"".equals(product.getOrigin_price())) {
			holder.tv_product_price_pre.setVisibility(View.VISIBLE);
			holder.tv_product_price_pre.setText("￥" + format.format(new BigDecimal(product.getOrigin_price())));
		} else {
			holder.tv_product_price_pre.setVisibility(View.GONE);
		}
		holder.tv_shop_name.setText(product.getShop_name());
		BridevioImageLoader.getLoaer(mContext).displayImage(product.getImg_url(), holder.img_product);
		return convertView;
	}

	private class ViewHolder {
		ImageView img_product;
		TextView tv_product_desc;
		TextView tv_product_price;
		TextView tv_product_price_pre;
		TextView tv_shop_name;
	}
}
