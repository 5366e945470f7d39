/*
 * Read-only list dialog: the constructor inflates the notice layout at a fixed width, and setDate
 * fills the heading and hands the messages to a new MaintenanceNoticeAdapter on the list. No
 * button or item listeners are attached in this class.
 */
package com.bridevio.imall.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.MaintenanceNoticeAdapter;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.view.MyListView;

import java.util.List;

public class MaintenanceNoticeDialog extends BaseDialog {

	TextView cancel;
	TextView yes;
	TextView tip;
	MyListView lv_list;
	Context context;
	String id;
	MaintenanceNoticeAdapter adapter;
	List<PopOneList> messages;
	int position;

	public MaintenanceNoticeDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public void setDate(String str, List<PopOneList> messages,
			LayoutInflater layoutInflater) {
		// The given str is inserted between fixed leading and trailing text.
		tip.setText("推荐适配您的 " + str + " 规格");
		this.messages = messages;
		// Each call builds a fresh adapter, so a repeated setDate replaces the shown list rather
		// than adding to it.
		adapter = new MaintenanceNoticeAdapter();
		adapter.setLayoutInflater(layoutInflater);
		adapter.update(messages);
		lv_list.setAdapter(adapter);
	}

	public void initUI() {
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_maintenance_notice, null, false);
		// Fixed width of 1000 pixels, with the height wrapping the content.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1000,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tip = (TextView) v.findViewById(R.id.tip_tv);
        lv_list = (MyListView) v.findViewById(R.id.lv_message);
        addContentView(v, lp);
	}

	/**
	 * Adds an extra content view to the dialog.
	 * 
	 * @param view
	 *            the content
	 * @param params
	 *            the layout params
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

}
