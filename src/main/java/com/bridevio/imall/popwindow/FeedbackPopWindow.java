/*
 * Popup that lists feedback question types as a single-choice list. setData clears every item's
 * choose flag and installs a fresh FeedbackListAdapter. Tapping a row sets choose on that item
 * only, refreshes the adapter and reports the row index to Callback.select. The window stays open
 * after a choice and closes through the back key or a touch outside it.
 */
package com.bridevio.imall.popwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.FeedbackListAdapter;
import com.bridevio.imall.bean.FeedbackQuType;
import com.bridevio.imall.view.MyListView;

import java.util.List;

public class FeedbackPopWindow extends PopupWindow implements OnClickListener {
	Context mContext;

	Callback mCallback;

	private FeedbackListAdapter adapter;

	private MyListView mListView;

	private List<FeedbackQuType.DataEntity.TypeListEntity> datas;

	public FeedbackPopWindow(Context context, Callback callback) {
		super(context);
		this.mContext = context;
		this.mCallback = callback;
		initView(context);
	}

	public void setData(List<FeedbackQuType.DataEntity.TypeListEntity> datas) {
		// Flags are reset on the caller's own item objects, so a list reused from an earlier
		// showing starts with nothing selected; an empty list gives an empty adapter.
		for (int i = 0; i<datas.size(); i++){
			datas.get(i).setChoose(false);
		}
		this.datas = datas;
		setDatas();
	}

	private void setDatas(){
		// A new adapter is created on every setData call, and the list is pointed at it.
		adapter = new FeedbackListAdapter();
		adapter.setLayoutInflater(LayoutInflater.from(mContext));
		adapter.update(this.datas);
		mListView.setAdapter(adapter);

	}

	private void initView(Context context) {

		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popwindow_feedback_type, null);
		mListView = (MyListView) view.findViewById(R.id.lv_qu_type);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Walks every item so exactly one is marked: tapping row 2 of four leaves the
				// flags false, false, true, false.
				for(int i=0; i<datas.size();i++){
					if(position == i){
						datas.get(position).setChoose(true);
					}else{
						datas.get(i).setChoose(false);
					}
				}
				adapter.notifyDataSetChanged();
				// The callback gets the adapter row index after the flags have been updated.
				mCallback.select(position);
			}
		});


		setContentView(view);

		setWidth(LayoutParams.MATCH_PARENT);

		setHeight(LayoutParams.WRAP_CONTENT);

		setFocusable(true);

		setBackgroundDrawable(new BitmapDrawable());

		setTouchable(true);

		setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		// The switch has no cases, so any click routed here does nothing.
		switch (v.getId()) {

		}

	}


	public interface Callback {
		public void select(int position);
	}

}
