/*
 * Builds one row per ProductType with a nested product grid and turns taps into calls on a
 * ProductCallBack. The "more" link reports the row index. A grid tap reports the row index and the
 * product's index inside that row's product list.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.ProductType;
import com.bridevio.imall.view.MyGridView;

/**
 * One row per shop module: its name, a "more" link to the module's full list and a grid of its
 * products. A product tap reports the row and the product index.
 */
public class ShopProductClassifyAdapter extends BaseListAdapter<ProductType> {

	Context mContext;
	/**
	 * Must be set with setCallBack before the user can tap, because both listeners call it without
	 * a null check.
	 */
	ProductCallBack mCallBack;

	public interface ProductCallBack {
		void toProductDetail(int position, int productPosition);

		void toProductList(int position);
	}

	public ShopProductClassifyAdapter(Context context) {
		this.mContext = context;
	}

	public void setCallBack(ProductCallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop_product_classify, null);
			holder = new ViewHolder();
			holder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
			holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
			holder.grid_product = (MyGridView) convertView.findViewById(R.id.grid_product);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_type_name.setText(data.get(position).getProduct_type_name());
		// The listener is replaced on each bind and captures the final position. A recycled row
		// therefore reports the row it now shows, not the one it was inflated for.
		holder.tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.toProductList(position);
			}
		});
		// A new grid adapter is made on each bind. It shares this adapter's inflater and is fed
		// the row's product list.
		ProductGridAdapter gridAdapter = new ProductGridAdapter(mContext);
		gridAdapter.setLayoutInflater(inflater);
		gridAdapter.update(data.get(position).getProducts());
		holder.grid_product.setAdapter(gridAdapter);
		holder.grid_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int productPosition, long id) {
				// productPosition indexes into data.get(position).getProducts(), the same list
				// given to the grid above.
				mCallBack.toProductDetail(position, productPosition);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_type_name;
		TextView tv_more;
		MyGridView grid_product;
	}
}
