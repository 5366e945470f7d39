package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.ProductSku;
import com.bridevio.imall.bean.ProductSkuChild;
import com.bridevio.imall.view.BGAFlowLayout;

import java.util.List;

/**
 * One row per spec group: the group name and its options as labels. A checked option is red, an
 * option that cannot be chosen is grey and ignores taps. A tap on any other option reports the
 * group, the option and the new check state (the reverse of the current one) through CallBack.
 */
public class ProductSkuAdapter extends BaseListAdapter<ProductSku> {

	Context mContext;
	CallBack mCallBack;

	public interface CallBack {
		void select(int position, int p, boolean chooseType);
	}

	public ProductSkuAdapter(Context context, CallBack callBack) {
		this.mContext = context;
		this.mCallBack = callBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_sku, null);
			holder = new ViewHolder();
			holder.tv_sku_name = (TextView) convertView.findViewById(R.id.tv_sku_name);
			holder.fl_sku = (BGAFlowLayout) convertView.findViewById(R.id.fl_sku);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_sku_name.setText(data.get(position).getName());
		holder.fl_sku.removeAllViews();
		List<ProductSkuChild> children = data.get(position).getSkus();
		int padding = (int) (5 * mContext.getResources().getDisplayMetrics().density);
		for (int i = 0; i < children.size(); i++) {
			final int p = i;
			final ProductSkuChild child = children.get(i);
			TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding * 2, padding, padding * 2, padding);
			tv.setText(child.getType());
			if (child.isCheck()) {
				tv.setBackgroundResource(R.drawable.btn_conner_red);
				tv.setTextColor(mContext.getResources().getColor(R.color.white));
			} else if (child.isCanSelect()) {
				tv.setBackgroundResource(R.drawable.unselected);
				tv.setTextColor(mContext.getResources().getColor(R.color.black));
			} else {
				tv.setBackgroundResource(R.drawable.bg_conner_grey);
				tv.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (child.isCanSelect() || child.isCheck()) {
						mCallBack.select(position, p, !child.isCheck());
					}
				}
			});
			holder.fl_sku.addView(tv);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_sku_name;
		BGAFlowLayout fl_sku;
	}
}
