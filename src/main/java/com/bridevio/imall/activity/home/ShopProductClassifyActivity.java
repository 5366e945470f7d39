/*
 * Lists the shop's product categories handed in through the classify extra and turns a choice into
 * either a new search or a result for the caller. When the form extra is "shop", tapping a
 * category or the all row opens SearchProductResultActivity for that choice and closes this
 * screen; otherwise the chosen category id goes back with result code 3. An empty store_goods_type
 * stands for all categories, and tapping the line area closes the screen like the back button.
 */
package com.bridevio.imall.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.adapter.CityAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;

import java.util.ArrayList;

public class ShopProductClassifyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Button btn_back;
	TextView tv_title;
	CityAdapter adapter;
	private Bundle bundle;
	LinearLayout layout_line, layout_all;
	ListView lv_classify;
	ArrayList<PopOneList> classifies = new ArrayList<PopOneList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_product_classify);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("店铺商品分类");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setBackgroundResource(R.drawable.btn_close);

		layout_line = (LinearLayout) findViewById(R.id.layout_line);
		layout_line.setOnClickListener(this);
		layout_all = (LinearLayout) findViewById(R.id.layout_all);
		layout_all.setOnClickListener(this);

		adapter = new CityAdapter();
		adapter.setLayoutInflater(getLayoutInflater());
		// The empty list built at field init is replaced by the list from the intent, which the
		// click handlers index by position.
		classifies = (ArrayList<PopOneList>) getIntent().getSerializableExtra("classify");
		adapter.update(classifies);
		lv_classify = (ListView) findViewById(R.id.lv_classify);
		lv_classify.setAdapter(adapter);
		lv_classify.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Comparing from the literal keeps an absent form extra from throwing and sends it to the
		// result branch.
		if ("shop".equals(getIntent().getStringExtra("form"))) {
			bundle = new Bundle();
			bundle.putString("shopId", getIntent().getStringExtra("shopId"));
			bundle.putString("store_goods_type", classifies.get(position).getId());
			bundle.putString("type", "all");
			bundle.putString("form", "type");
			bundle.putString("product_type_id", "");
			// The whole category list goes along with the chosen id and name.
			bundle.putSerializable("classify", classifies);
			bundle.putSerializable("title", classifies.get(position).getName());
			gotoActivityWithData(this, SearchProductResultActivity.class, bundle, false);
			// This screen closes after the search screen is started.
			onBackPressed();
		} else {
			Intent intent = new Intent();
			intent.putExtra("store_goods_type", classifies.get(position).getId());
			// Result code 3 carries the chosen category id to the caller.
			setResult(3, intent);
			onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.layout_line:
				onBackPressed();
				break;
			case R.id.layout_all:
				if ("shop".equals(getIntent().getStringExtra("form"))) {
					bundle = new Bundle();
					bundle.putString("shopId", getIntent().getStringExtra("shopId"));
					bundle.putString("product_type_id", "");
					bundle.putString("type", "all");
					bundle.putSerializable("classify", classifies);
					// An empty store_goods_type and the fixed all-goods title select every product
					// of the shop.
					bundle.putString("store_goods_type", "");
					bundle.putString("form", "type");
					bundle.putString("title", "全部商品");
					gotoActivityWithData(this, SearchProductResultActivity.class, bundle, false);
					onBackPressed();
				} else {
					intent = new Intent();
					intent.putExtra("store_goods_type", "");
					setResult(3, intent);
					onBackPressed();
				}
				break;
		}
	}
}
