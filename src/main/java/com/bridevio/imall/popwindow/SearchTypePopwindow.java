/*
 * Shows a list of search types in a popup. setData fills the adapter after construction. Tapping a
 * row passes its position to TypeCallback.typeSelect and then closes the popup, so the caller maps
 * the position back to its own list.
 */
package com.bridevio.imall.popwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.SearchTypeAdapter;
import com.bridevio.imall.bean.PopOneList;

import java.util.ArrayList;

public class SearchTypePopwindow extends PopupWindow implements AdapterView.OnItemClickListener{
	
	private Context mActivity;
	int position;
	
	ListView lv_type;
	SearchTypeAdapter adapter;
	ArrayList<PopOneList> types;
	
	TypeCallback mCallback;
	
	public interface TypeCallback{
		public void typeSelect(int position);
	}
	
	public SearchTypePopwindow(Context context,TypeCallback callback)
	{
		super(context);
		mActivity = context;
		mCallback = callback;
		initView(context);
	}
	
	/**
	 * The adapter is created in initView during construction, so this can run at any time after
	 * the constructor returns.
	 */
	public void setData(ArrayList<PopOneList> tp){
		adapter.update(tp);
		adapter.notifyDataSetChanged();
	}
	
	private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popwindow_search_type, null);
		lv_type = (ListView) view.findViewById(R.id.lv_type);
		adapter = new SearchTypeAdapter(context);
		adapter.setLayoutInflater(LayoutInflater.from(context));
		lv_type.setAdapter(adapter);
		lv_type.setOnItemClickListener(this);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
		this.setOutsideTouchable(false);
	}

	/**
	 * Only the row index is reported; no item is looked up here, so the index refers to the list
	 * last given to setData.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		mCallback.typeSelect(position);
		dismiss();
	}
}
