/*
 * Single-choice list dialog: setDate supplies the heading, the PopOneList rows and a caller-chosen
 * position. A row tap marks that row alone as selected, and yes reports the selected row index
 * back through Callback.select before closing. setDate must run before any row tap or yes tap,
 * since both read express.
 */
package com.bridevio.imall.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.OneListDialogAdapter;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.view.MyListView;

import java.util.List;

public class OneListDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	TextView cancel;
	TextView yes;
	TextView tip;
	MyListView lv_list;
	Context context;
	Callback mCallback;
	String id;
	OneListDialogAdapter adapter;
	List<PopOneList> express;
	/**
	 * The caller's value, echoed as the first argument of select; the dialog does not otherwise
	 * read it.
	 */
	int position;
	

	public OneListDialog(Context context, Callback callback) {
		super(context);
		this.context = context;
		this.mCallback = callback;
		initUI();
	}

	public void setDate(String str, List<PopOneList> express ,LayoutInflater layoutInflater,int position) {
		tip.setText(str);
		this.express = express;
		this.position = position;
		adapter = new OneListDialogAdapter();
		adapter.setLayoutInflater(layoutInflater);
		adapter.update(express);
		lv_list.setAdapter(adapter);
	}

	public void initUI() {
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_one_list, null, false);
		// Fixed width of 700 pixels, with the height wrapping the content.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(700,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tip = (TextView) v.findViewById(R.id.tip_tv);

		cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		yes = (TextView) v.findViewById(R.id.yes);
        lv_list = (MyListView) v.findViewById(R.id.lv_list);
        lv_list.setOnItemClickListener(this);
		yes.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			this.dismiss();
			break;
		case R.id.yes:
			// Calls select once for each flagged row. For example, setDate(..., 3) followed by a
			// tap on row 2 gives select(3, 2); with no row flagged, nothing is reported.
			for (int i = 0; i < express.size(); i++) {
				if (express.get(i).isSelected()) {
					mCallback.select(position, i);
				}
			}
			this.dismiss();
			break;
		}
	}

	public interface Callback {
		public void select(int position, int kind);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Clears every flag first so that only the tapped row stays selected, then asks the
		// adapter to redraw.
		for (int i = 0; i < express.size(); i++) {
			express.get(i).setSelected(false);
		}
		express.get(position).setSelected(true);
		adapter.notifyDataSetChanged();
	}
}
