/*
 * Shows one store on an AMap map, with its name, address, opening hours and image below, all read
 * from intent extras. onCreate hands the saved state to mapView before asking it for the map. Each
 * later lifecycle callback forwards to the matching MapView method, which the map view needs in
 * order to draw, pause and release itself. A marker is added and the camera moved only when both
 * coordinates are present.
 */
package com.bridevio.imall.activity.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * 门店地图：在地图上标出门店（extras: store_name, address, time, store_img, lat, lon, title），
 * 地图下方显示门店名称、地址和营业时间
 */
public class InstallShopMapActivity extends BaseActivity implements View.OnClickListener {

	TextView tv_title, tv_store_name, tv_address, tv_time;
	Button btn_back;
	ImageView img_shop;
	MapView mapView;
	AMap aMap;
	/**
	 * Stays null when the lat or lon extra is missing or empty.
	 */
	Marker marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_shop_map);
		MyApplication.getInstance().addActivity(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		// Must come before getMap and initUI, since initUI adds the marker to the map obtained
		// here.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		initUI();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		img_shop = (ImageView) findViewById(R.id.img_shop);
		btn_back.setOnClickListener(this);

		String title = getIntent().getStringExtra("title");
		tv_title.setText(TextUtils.isEmpty(title) ? "门店地图" : title);
		tv_store_name.setText(getIntent().getStringExtra("store_name"));
		// A missing extra is concatenated as the text null after the label.
		tv_address.setText("地址:" + getIntent().getStringExtra("address"));
		tv_time.setText("营业时间:" + getIntent().getStringExtra("time"));
		BridevioImageLoader.getLoaer(this).displayImage(getIntent().getStringExtra("store_img"), img_shop);

		// 坐标为空的门店不标注
		String lat = getIntent().getStringExtra("lat");
		String lon = getIntent().getStringExtra("lon");
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
			// Only emptiness is checked, so both extras must be decimal strings; text such as abc
			// makes parseDouble throw.
			LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
			marker = aMap.addMarker(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_shop_map)));
			marker.showInfoWindow();
			// Centring and zooming are two separate camera updates; the zoom to level 16 keeps the
			// centre just set.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view keep its own state across recreation.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
