/*
 * Binds each ScreeningLevel.AttrValues from the inherited data list to a row with its name and a
 * choose icon: select_pre with red text when it is chosen, select_nol with black text otherwise.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.ScreeningLevel;

public class ChooseLevelAdapter extends BaseListAdapter<ScreeningLevel.AttrValues> {

	private Context context;

	public ChooseLevelAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (v == null) {
			// Inflated without a parent, so layout params on the row's root element are not
			// applied.
			v = inflater.inflate(R.layout.item_choose_level, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) v.findViewById(R.id.tv_brand_name);
			holder.im_choose = (ImageView) v.findViewById(R.id.im_choose);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		ScreeningLevel.AttrValues brand = data.get(position);
		// Both branches set the icon and the colour, so a recycled row never keeps the previous
		// item's state.
		if(brand.getWhether_choose())
		{
			holder.im_choose.setImageResource(R.drawable.select_pre);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.red));
		}
		else
		{
			holder.im_choose.setImageResource(R.drawable.select_nol);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
		}
		holder.tv_title.setText(brand.getName());
		return v;
	}



	private class ViewHolder {
		TextView tv_title;
		ImageView im_choose;
	}
}
