/*
 * Lists the user's cars, each row showing the plate, the brand and model text, the brand logo and
 * an optional notice line. A notice is drawn with an attention icon set inline in front of its
 * text through an ImageSpan. The default car gets header and footer labels. Edit and delete taps
 * log a MobclickAgent event and then call MyCartCallBack with the row position.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MyCar;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class MyCarAdapter extends BaseListAdapter<MyCar> {

	MyCartCallBack callBack;
	Context mContext;
    SharedPreferencesUtil mUtil;

	public MyCarAdapter(Context context, MyCartCallBack callBack) {
		this.callBack = callBack;
		mContext = context;
        mUtil = new SharedPreferencesUtil(context,context.getApplicationInfo().packageName);

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_car, null);
			holder = new ViewHolder();
			holder.tv_short = (TextView) convertView.findViewById(R.id.tv_short);
			holder.tv_model = (TextView) convertView.findViewById(R.id.tv_model);
			holder.tv_notice = (TextView) convertView.findViewById(R.id.tv_notice);
			holder.tv_itemhead = (TextView) convertView.findViewById(R.id.tv_itemhead);
			holder.tv_itemfood = (TextView) convertView.findViewById(R.id.tv_itemfood);
			holder.btn_et = (Button) convertView.findViewById(R.id.btn_et);
			holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
			holder.iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCar cart = data.get(position);
		// The plate text is short prefix + letter + a space + number; for example "A", "B" and
		// "12345" give "AB 12345".
		holder.tv_short.setText(cart.getCars_short() + cart.getCars_letter()
				+ " " + cart.getCars_num());
		// Only an exact empty string hides the notice; any other value, including null, shows the
		// notice line.
		if (!"".equals(cart.getIs_notice())) {
			holder.tv_notice.setVisibility(View.VISIBLE);
            // The "[img] " prefix only reserves characters; the span below draws over them, so the
            // icon appears where those characters would be.
            SpannableString ss = new SpannableString("[img] " +cart.getIs_notice() );
            // The drawable needs explicit bounds, or ImageSpan would draw it with zero size; here
            // it uses the image's own width and height.
            Drawable d = mContext.getResources().getDrawable(R.drawable.img_attention_mycar);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());//设置图片的宽高
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);//创建一个ImageSpan
            // The span covers characters 0 to 5, exactly "[img]"; the following space stays
            // visible and separates the icon from the notice text.
            ss.setSpan(span, 0,"[img]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//将图片放在第一个字符位置
            holder.tv_notice.setText(ss);//将ss填充到TextView中

		} else {
			holder.tv_notice.setVisibility(View.GONE);
		}
		holder.tv_model.setText(cart.getCars_brand() + "   " + cart.getCars_type()  + "\n"
				+ cart.getCars_infos_name());
		BridevioImageLoader.getLoaer(mContext)
				.displayImage(cart.getCars_brand_img(), holder.iv_brand);
		// Only the row whose isdefault is "1" shows the header label. Its footer label appears
		// only when the list holds more than one car, so a list of one default car shows just the
		// header.
		if ("1".equals(cart.getIsdefault())) {
			holder.tv_itemhead.setVisibility(View.VISIBLE);
			if(data.size() > 1){
				holder.tv_itemfood.setVisibility(View.VISIBLE);
			}else{
				holder.tv_itemfood.setVisibility(View.GONE);
			}
		} else {
			holder.tv_itemhead.setVisibility(View.GONE);
			holder.tv_itemfood.setVisibility(View.GONE);
		}
		// Listeners are reassigned on every bind so that a recycled row calls back with its
		// current position.
		holder.btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "my_car_delete");
				callBack.delCar(position);
			}
		});

		holder.btn_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "my_car_edit");
				callBack.updateCar(position);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_short,tv_model, tv_notice, tv_itemhead,tv_itemfood;
		Button btn_et, btn_del;
		ImageView iv_brand;
	}

	public interface MyCartCallBack {
		public void setDefault(int position);

		public void delCar(int position);

		public void updateCar(int position);
	}
}
