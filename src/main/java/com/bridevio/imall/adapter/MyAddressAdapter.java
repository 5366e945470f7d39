/*
 * Binds saved delivery addresses to list rows and forwards three row actions to MyAddressCallBack
 * by position. Each tap on delete, edit or set-default first logs a MobclickAgent event with the
 * stored context, then calls the callback. A row whose is_default is "1" shows the selected
 * background and a button that cannot be clicked.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MyAddress;
import com.umeng.analytics.MobclickAgent;

public class MyAddressAdapter extends BaseListAdapter<MyAddress> {

	MyAddressCallBack mCallBack;
	Context mContext;
	public MyAddressAdapter(MyAddressCallBack callBack , Context context) {
		mCallBack = callBack;
		mContext = context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_address, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_moblie = (TextView) convertView.findViewById(R.id.tv_moblie);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.btn_select = (Button) convertView.findViewById(R.id.btn_select);
			holder.layout_del = (LinearLayout) convertView.findViewById(R.id.layout_del);
			holder.layout_update = (LinearLayout) convertView.findViewById(R.id.layout_update);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is read once from the inherited data list and used for all of this row's
		// fields.
		MyAddress myAddress = data.get(position);
		holder.tv_title.setText(myAddress.getConsignee());
		holder.tv_moblie.setText(myAddress.getMobile());
		
		// District and address are joined with no separator, so "Haidian" and "1 Road" display as
		// "Haidian1 Road".
		holder.tv_address.setText(myAddress.getDistrict() + myAddress.getAddress());
		// Only the exact string "1" counts as default; any other value, including null, takes the
		// non-default branch.
		if ("1".equals(myAddress.getIs_default())) {
			holder.btn_select.setBackgroundResource(R.drawable.select_pre);
			holder.btn_select.setClickable(false);
		} else {
			holder.btn_select.setBackgroundResource(R.drawable.select_nol);
			holder.btn_select.setClickable(true);
			// The set-default listener is attached only for non-default rows. On a recycled
			// default row the earlier listener stays attached, but the button is made
			// non-clickable.
			holder.btn_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "deliver_address_default");
					mCallBack.setDefault(position);
				}
			});
		}

		// Delete and edit listeners are set on every bind so that they carry this row's current
		// position.
		holder.layout_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "deliver_address_delete");
				mCallBack.delAddress(position);
			}
		});

		holder.layout_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "deliver_address_edit");
				mCallBack.gotoUpdate(position);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_title;
		TextView tv_moblie;
		TextView tv_address;
		Button btn_select;
		LinearLayout layout_del;
		LinearLayout layout_update;
	}

	public interface MyAddressCallBack {
		public void setDefault(int position);

		public void delAddress(int position);

		public void gotoUpdate(int position);
	}
}
