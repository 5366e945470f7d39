/*
 * Lets the user pick one car from a list, or ask to add a new one. setData replaces the list and
 * preselects the first entry. Row taps move the single selection by rewriting each item's selected
 * flag. Confirm hands the current car to SelectCarCallback.confirm and add calls addCar; both then
 * dismiss the popup.
 */
package com.bridevio.imall.popwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.SelectCarAdapter;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.view.MyListView;

import java.util.ArrayList;

public class SelectCarPopwindow extends PopupWindow implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private Context mActivity;
	int position;
	
	MyListView lv_car;
	TextView tv_add;
	TextView tv_confirm;
	SelectCarAdapter adapter;
	/**
	 * Starts empty so the adapter has a list to show before setData is first called.
	 */
	ArrayList<PopOneList> cars = new ArrayList<PopOneList>();
	/**
	 * Stays null until setData receives a non-empty list or a row is tapped, and confirm passes
	 * whatever it holds.
	 */
	PopOneList car;
	
	SelectCarCallback mCallback;
	
	public interface SelectCarCallback{
		public void confirm(PopOneList car);
		public void addCar();
	}
	
	public SelectCarPopwindow(Context context,SelectCarCallback callback)
	{
		super(context);
		mActivity = context;
		mCallback = callback;
		initView(context);
	}
	
	public void setData(ArrayList<PopOneList> obj){
		// The list is kept by reference, and the selected flags below are written into the
		// caller's own objects.
		cars = obj;
		if(cars.size()>0){
			// The first car is the default for confirm until a row is tapped, and only its selected
			// flag is set here.
			car = cars.get(0);
			for(int i=0;i<cars.size();i++)
			{
				cars.get(i).setSelected(i==0);
			}
			tv_confirm.setVisibility(View.VISIBLE);
		}else{
			tv_confirm.setVisibility(View.GONE);
		}
		adapter.update(obj);
		adapter.notifyDataSetChanged();
		// Adding is hidden at 5 or more cars and shown again for a shorter list.
		if(cars.size()>4){
			tv_add.setVisibility(View.GONE);
		}else{
			tv_add.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popwindow_select_car, null);
		lv_car = (MyListView) view.findViewById(R.id.lv_car);
		tv_add = (TextView) view.findViewById(R.id.tv_add);
		tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_add.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		adapter = new SelectCarAdapter();
		adapter.setLayoutInflater(LayoutInflater.from(context));
		adapter.update(cars);
		lv_car.setAdapter(adapter);
		lv_car.setOnItemClickListener(this);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
		this.setOutsideTouchable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Clearing every flag before setting the tapped one keeps exactly one row selected.
		// notifyDataSetChanged then redraws the rows to match.
		car = cars.get(position);
		for(int i=0;i<cars.size();i++)
		{
			cars.get(i).setSelected(false);
		}
		cars.get(position).setSelected(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored and leave the popup open.
		switch(v.getId())
		{
		case R.id.tv_add:
			mCallback.addCar();
			dismiss();
			break;
		case R.id.tv_confirm:
			mCallback.confirm(car);
			dismiss();
			break;
		}
	}
}
