/*
 * Full-screen popup that shows one brand's logo and name above an expandable list of its car
 * models. The owner calls setData with the models, brand name and image URL, which builds a new
 * CarModelExplandAdapter and loads the logo through BridevioImageLoader. Tapping a group logs an
 * analytics event and lets the list expand it. Tapping a child logs another event, reports the
 * group and child positions to Callback.select and closes the window, and tapping v_line also
 * closes it.
 */
package com.bridevio.imall.popwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.CarModelExplandAdapter;
import com.bridevio.imall.bean.CarBrand;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CarModelExplandPopwindow extends PopupWindow implements OnClickListener {
	
	/**选中的车型型号*/
	private String[] selectedData;

	Context mContext;

	CarModelExplandAdapter adapter;

	Callback mCallback;

	View v_line;

	ImageView img_brand;

	TextView tv_brand_name;
	
	private ExpandableListView lv_model;
	
	List<CarBrand> carModels = new ArrayList<CarBrand>();

	public CarModelExplandPopwindow(Context context, Callback callback) {
		super(context);
		this.mContext = context;
		this.mCallback = callback;
		initView(context);
	}

	/**
	 * 根据传入的字符串判断个车型的选择情况
	 * car_model_name+"|"+car_model_id+"|"+tag_name+"|"+tag_id+"|"+style_name+"|"+style_id+"|"+engi_name+"|"+engi_id
	 * */
	public void chooseValue(String chooseValue){
		// split takes a regular expression, so the pipe must be escaped; "a|1|b|2" gives [a, 1, b,
		// 2]. Java's split drops trailing empty strings, so a value ending in empty fields yields
		// fewer than eight entries.
		selectedData = chooseValue.split("\\|");
	}
	
	public void setData(List<CarBrand> carModels,String brand_name,String brand_img) {
		this.carModels = carModels;
		// A new adapter is built on every call, so the adapter field read by the group listener
		// stays null until setData has run.
		adapter = new CarModelExplandAdapter(mContext,carModels);		
		lv_model.setAdapter(adapter);
		BridevioImageLoader.getLoaer(mContext).displayImage(brand_img, img_brand);
		tv_brand_name.setText(brand_name);
	}
	
	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popwindow_car_models, null);

		img_brand = (ImageView) view.findViewById(R.id.img_brand);
		
		tv_brand_name = (TextView) view.findViewById(R.id.tv_brand_name);
		
		lv_model = (ExpandableListView) view.findViewById(R.id.lv_model);
		
		v_line = (View) view.findViewById(R.id.v_line);
		
		v_line.setOnClickListener(this);
		
		setContentView(view);
		
	    setWidth(LayoutParams.MATCH_PARENT);
		
	    setHeight(LayoutParams.MATCH_PARENT);
		
	    setAnimationStyle(R.style.AnimBottom);
	    
	    setFocusable(true);
		
	    // A background drawable is set together with setOutsideTouchable so that a touch outside
	    // the content dismisses the popup.
	    setBackgroundDrawable(new BitmapDrawable());
	    
	    setTouchable(true);
	    
	    setOutsideTouchable(true);
			
		initListener();
		
	}

	private void initListener() {
		
		lv_model.setOnGroupClickListener(new OnGroupClickListener() {
		

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The event is logged on every group tap, both expanding and collapsing.
				MobclickAgent.onEvent(mContext, "my_car_model");
		        adapter.notifyDataSetChanged();
				// Returning false leaves expanding and collapsing to the list's default handling.
				return false;
			}
		});
		
		lv_model.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				MobclickAgent.onEvent(mContext, "my_car_submit");
				// select notifies the callback and dismisses the window before this handler
				// returns.
				select(groupPosition,childPosition);
				dismiss();
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_line:
			dismiss();
			break;

		default:
			break;
		}

	}

	private void select(int gPosition,int cPosition) {
		// Positions are passed raw; the caller maps them back to its own carModels list.
		mCallback.select(gPosition,cPosition);
		dismiss();
	}
	
	public interface Callback {
		public void select(int gPosition,int cPosition);
	}

}
