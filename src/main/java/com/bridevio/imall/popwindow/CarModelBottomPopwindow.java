/*
 * Bottom-anchored picker popup for choosing a car brand. setData fills a PickerView with brand
 * names, the picker's onSelect keeps the current name in text, and the submit button hands that
 * name to CallBack.selectModel before the window closes. The inflated layout is wrapped in a
 * ViewFlipper that becomes the content view, and showAtLocation starts it flipping.
 */
package com.bridevio.imall.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CarBrand;
import com.bridevio.imall.view.PickerView;
import com.bridevio.imall.view.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "SimpleDateFormat" })
public class CarModelBottomPopwindow extends PopupWindow implements
		OnClickListener, onSelectListener {
	// Receives the confirmed brand name; only the submit branch of onClick calls it.
	CallBack mCallBack;
	
	private PickerView pv_list;
	
	private Button btn_submit, btn_cancel;
	private Activity mContext;
	List<String> data = new ArrayList<String>();
	List<CarBrand> brands = new ArrayList<CarBrand>();
	private View v_line;
	private View mMenuView;
	// Name currently chosen. setData sets it to the first brand and every picker selection
	// replaces it, so submit reports "" if neither has happened.
	private String text = "";
	private ViewFlipper viewfipper;

	public CarModelBottomPopwindow(Activity context, CallBack mCallBack) {
		super(context);
		this.mCallBack = mCallBack;
		this.mContext = context;
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popwindow_car_model_bottom, null);
		
		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		pv_list = (PickerView)mMenuView.findViewById(R.id.pv_list);
		pv_list.setOnSelectListener(this);
		    		
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
		v_line = (View) mMenuView.findViewById(R.id.v_line);
		
		v_line.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		viewfipper.addView(mMenuView);
		// The interval is in milliseconds; with only the inflated layout added as a child, there
		// is no second view to flip to.
		viewfipper.setFlipInterval(6000000);
		// 设置弹出窗体的View
		this.setContentView(viewfipper);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		update();
	}

	public void setData(List<CarBrand> brands) {
		this.brands = brands;
		// The first call finds data empty and takes the else branch: for brands [A, B], text
		// becomes A, data becomes [A, B] and index 0 is selected. Later calls find data filled and
		// text set, so they only reselect the current name and do not rebuild data from the new
		// brands.
		if(data.size()>0 && !"".equals(text)){
			pv_list.setSelected(text);
		}
		else{
			// The picker is handed the data list before the brand names are added to it.
			pv_list.setData(data);
			if(brands.size()>0){
				text = brands.get(0).getBrand();
				for(int i = 0;i<brands.size();i++){
					data.add(brands.get(i).getBrand());
				}
			}
			pv_list.setSelected(0);
		}
	}

	@Override
	public void showAtLocation(View parent, final int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);

		viewfipper.startFlipping();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_line:
			dismiss();
			break;
		case R.id.submit:
			mCallBack.selectModel(text);
			dismiss();
			break;

		default:
			break;
		}

		// Runs after every case, and this is what closes the window for the cancel button, which
		// falls to default.
		dismiss();
	}
	
	public interface CallBack {

		public void selectModel(String model);

	}

	@Override
	public void onSelect(String text) {
		// Keeps the latest picked name so that submit reports the last choice rather than the
		// initial one.
		this.text = text;
	}
}
