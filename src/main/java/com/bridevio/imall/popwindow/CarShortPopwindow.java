package com.bridevio.imall.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.AreaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Plate prefix chooser: a grid of province abbreviations, and below it the letters of the chosen
 * province. Picking a letter reports abbreviation plus letter, e.g. "粤A".
 */
public class CarShortPopwindow extends PopupWindow {

	private Context mContext;
	GridView gv_short, gv_letter;
	List<AreaData> areaDatas = new ArrayList<AreaData>();
	List<String> shorts = new ArrayList<String>();
	List<String> letters = new ArrayList<String>();
	ArrayAdapter<String> shortAdapter, letterAdapter;
	int shortPosition = 0;
	IMorePopWindow mIMorePopWindow;

	public interface IMorePopWindow {
		public void onSelect(String str);

		/** Called when the popup is given no plate list, so the host can load it. */
		public void onRequst();
	}

	public CarShortPopwindow(Context context) {
		super(context);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_car_short, null);
		gv_short = (GridView) view.findViewById(R.id.gv_short);
		gv_letter = (GridView) view.findViewById(R.id.gv_letter);
		shortAdapter = new ArrayAdapter<String>(context, R.layout.item_car_short_pop, shorts);
		letterAdapter = new ArrayAdapter<String>(context, R.layout.item_car_short_pop, letters);
		gv_short.setAdapter(shortAdapter);
		gv_letter.setAdapter(letterAdapter);
		gv_short.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showLetters(position);
			}
		});
		gv_letter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mIMorePopWindow != null) {
					mIMorePopWindow.onSelect(shorts.get(shortPosition) + letters.get(position));
				}
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setOutsideTouchable(true);
	}

	public void setIMorePopWindow(IMorePopWindow iMorePopWindow) {
		mIMorePopWindow = iMorePopWindow;
	}

	/**
	 * Fills the province grid and shows the letters of the first province. A null list (not
	 * loaded yet) leaves the grids empty and asks the host to load it.
	 */
	public void initListData(List<AreaData> datas) {
		areaDatas.clear();
		shorts.clear();
		if (datas == null) {
			letters.clear();
			letterAdapter.notifyDataSetChanged();
			shortAdapter.notifyDataSetChanged();
			if (mIMorePopWindow != null) {
				mIMorePopWindow.onRequst();
			}
			return;
		}
		areaDatas.addAll(datas);
		for (int i = 0; i < areaDatas.size(); i++) {
			shorts.add(areaDatas.get(i).getCars_short());
		}
		shortAdapter.notifyDataSetChanged();
		showLetters(0);
	}

	private void showLetters(int position) {
		letters.clear();
		if (position < areaDatas.size()) {
			shortPosition = position;
			List<AreaData.Child> childs = areaDatas.get(position).getChilds();
			for (int i = 0; i < childs.size(); i++) {
				letters.add(childs.get(i).getCars_letter());
			}
		}
		letterAdapter.notifyDataSetChanged();
	}
}
