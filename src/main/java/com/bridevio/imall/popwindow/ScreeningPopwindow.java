/*
 * Shows a city filter as a popup with two mutually exclusive choices: a city picked elsewhere (the
 * "temporary" city, shown in tv_cityName) and the located city read from shared preferences.
 * stateCchooseS records which one is active: 0 for none, 1 for the picked city, 2 for the located
 * city. Each toggle or update repaints the buttons and reports the full state through
 * ScreeningInterface.saveCity, while clearing reports through setEmpty. Refresh, other-city and
 * confirm clicks go to the caller's listener. A new picked city comes back in through
 * setCityChoose and a new location through setLocation. The constructor reads the located city
 * before Initialize paints the starting state, because Initialize compares against it.
 */
package com.bridevio.imall.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;

/***
 * 
 * 筛选弹窗
 * 
 */
public class ScreeningPopwindow extends PopupWindow {

	private View mMenuView;
	private Context context;
	TextView tv_cityName;// 城市选择
	LinearLayout la_positioning_city;// 定位城市选择
	TextView tv_positioning_city;// 定位城市名称
	ImageView im_positioning_city;// 定位城市图标
	LinearLayout la_positioning_refresh;// 刷新定位
	LinearLayout la_other;// 其他城市筛选
	Button btn_remove;// 清空筛选条件
	Button btn_determine;// 确定
    ScreeningInterface mScreening;


	String city_id = "";// 城市ID
	String city_name = "";// 城市名称
	int stateCchooseS = 0;// 城市 0：未选择，1：选择了其他城市，2：坐标城市
	/**
	 * The temporary city is the last city picked through setCityChoose or passed in. It survives
	 * when the picked-city button is toggled off, so a later tap can select it again.
	 */
	String temporaryCity_name = "";// 临时城市名称
	String temporaryCity_id = "";// 临时城市ID
	/**
	 * The constructor strips every "市" from the stored name before comparing it with the temporary
	 * name, but setLocation stores and compares the new name as given.
	 */
	String strCity = ""; // 定位城市名字
	String stores_cityId = ""; // 定位城市ID

	/**
	 * saveCity always receives the current state, the selected name and id, and the temporary name
	 * and id, so the receiver can restore this popup later by passing the same values back to the
	 * constructor.
	 */
	public interface ScreeningInterface {
		public void  setEmpty();
		public void  saveCity(int stateC,String stateCN,String mCityid,String temporaryCity_name,String temporaryCity_id);
	}



	/**
	 * 
	 * @param context
	 *            保存上下文对象
	 * @param itemsOnClick
	 *            保存处理弹窗点击事件类
	 */
	public ScreeningPopwindow(final Context context,View.OnClickListener itemsOnClick,ScreeningInterface mScreeningInterface,
			int stateCchoose,String cityName,String cityId,String temporaryCityName,String temporaryCityId) {
		super(context);
		this.context = context;
		this.mScreening = mScreeningInterface;

		this.stateCchooseS = stateCchoose;
		this.city_id = cityId;
		this.city_name = cityName;
		this.temporaryCity_id = temporaryCityId;
		this.temporaryCity_name = temporaryCityName;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.popwindow_screening_region, null);

		tv_cityName = (TextView) mMenuView.findViewById(R.id.tv_cityName);

		// Toggles the picked city. When it is selected (state 1), the tap deselects it to state 0,
		// empties city_id and greys the button. Otherwise the temporary city becomes the selection
		// with state 1. For example, from state 2, setChooseCity also greys the located button, so
		// only one choice stays highlighted.
		tv_cityName.setOnClickListener(new View.OnClickListener() {
			// 城市选择
			@Override
			public void onClick(View arg0) {

				if(stateCchooseS==1){
					stateCchooseS = 0;
					city_id="";
					tv_cityName.setBackgroundResource(R.drawable.btn_background_gray);
					tv_cityName.setTextColor(context.getResources().getColor(R.color.splash_info_text));
				    mScreening.saveCity(stateCchooseS,city_name,city_id,temporaryCity_name,temporaryCity_id);
				}else{
					ScreeningPopwindow.this.setChooseCity();
					city_id = temporaryCity_id;
					city_name = temporaryCity_name;
					stateCchooseS =1;
					mScreening.saveCity(stateCchooseS,city_name,city_id,temporaryCity_name,temporaryCity_id);
				}
			}
		});

		la_positioning_city = (LinearLayout) mMenuView
				.findViewById(R.id.la_positioning_city);
		tv_positioning_city = (TextView) mMenuView
				.findViewById(R.id.tv_positioning_city);
		// The stored name is empty when no location has been saved yet, and every "is there a
		// located city" check below tests strCity against "".
		strCity = MyApplication.getInstance().getSharedPreferences()
				.getString("stores_city").replace("市", "");
		stores_cityId = MyApplication.getInstance().getSharedPreferences()
				.getString("stores_cityId");// 定位城市ID
		im_positioning_city = (ImageView) mMenuView
				.findViewById(R.id.im_positioning_city);
		// Toggles the located city. Tapping in state 2 returns to state 0 and greys the button. In
		// any other state, setLocatingCity either selects the located city or, when strCity is
		// empty, only shows a toast and leaves the state unchanged.
		la_positioning_city.setOnClickListener(new View.OnClickListener() {
			// 定位城市选择

			@Override
			public void onClick(View arg0) {

				if(stateCchooseS==2){
					stateCchooseS = 0;
					city_id="";
					tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
					la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);
					im_positioning_city.setImageResource(R.drawable.home_refresh);
					mScreening.saveCity(stateCchooseS,city_name,city_id,temporaryCity_name,temporaryCity_id);
				}else{
					ScreeningPopwindow.this.setLocatingCity();
				}


			}
		});

		la_positioning_refresh = (LinearLayout) mMenuView
				.findViewById(R.id.la_positioning_refresh);
		// Refreshing the location is left to the caller's listener; setLocation is the method here
		// that accepts the new located city.
		la_positioning_refresh.setOnClickListener(itemsOnClick);

		// 其他城市筛选
		la_other = (LinearLayout) mMenuView.findViewById(R.id.la_other);
		la_other.setOnClickListener(itemsOnClick);

		// 清空筛选条件
		btn_remove = (Button) mMenuView.findViewById(R.id.btn_remove);
		// Clearing wipes the temporary city as well as the selection. Initialize then runs with
		// state 0 and an empty temporary name, so tv_cityName is hidden and only the grey located
		// button remains. The caller is told through setEmpty rather than saveCity.
		btn_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stateCchooseS=0;
				city_id="";
				city_name = "";
				temporaryCity_id="";
				temporaryCity_name="";
				ScreeningPopwindow.this.Initialize(0,"","","","");
				mScreening.setEmpty();
			}
		});
		// 确定
		btn_determine = (Button) mMenuView.findViewById(R.id.btn_determine);
		btn_determine.setOnClickListener(itemsOnClick);

		// This must run after strCity is loaded and every view is looked up, because Initialize
		// reads both.
		this.Initialize(stateCchoose,cityName,cityId,temporaryCityName,temporaryCityId);

		// 设置弹窗的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A release below the bottom of pop_layout dismisses the popup; the translucent
				// area under the content counts as outside. Returning true consumes every touch
				// that reaches the root view itself.
				int height = mMenuView.findViewById(R.id.pop_layout)
						.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
				}
				return true;
			}

		});

	}

	/**
	 * Paints the buttons for a given starting state without changing any field or notifying the
	 * callback. A temporary city whose name equals the located name (ignoring case) is never shown
	 * separately. It is either highlighted on the located button or hidden.
	 */
	private void Initialize(int stateCchoose,String cityName,String cityId,String temporaryCityName,String temporaryCityId){//初始化显示

		if(!strCity.equalsIgnoreCase("")){
			tv_positioning_city.setText(strCity);
		}

		// Example: with located "A" and temporary "A", the located button turns red and
		// tv_cityName is hidden. With temporary "B", tv_cityName shows "B" in red and the located
		// button is grey.
		if(stateCchoose==1){//如果选择了城市
			if (strCity.equalsIgnoreCase(temporaryCityName)) {
				tv_cityName.setVisibility(View.GONE);
				tv_positioning_city.setText(strCity);
				tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
				la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
				im_positioning_city.setImageResource(R.drawable.home_refresh2);
			}else{
				tv_cityName.setVisibility(View.VISIBLE);tv_cityName.setText(temporaryCityName);
				tv_cityName.setTextColor(context.getResources().getColor(R.color.white));
				tv_cityName.setBackgroundResource(R.drawable.btn_screening_background_red);
				la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);
				if(!strCity.equalsIgnoreCase("")){
					tv_positioning_city.setText(strCity);
				}
				im_positioning_city.setImageResource(R.drawable.home_refresh);
				tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
			}
		}else if(stateCchoose==2){//定位城市选中
			// In state 2 with no located name, nothing can be highlighted, so the located button
			// is painted grey. With a located name but an empty temporary name, the located button
			// is red.
			if(strCity.equalsIgnoreCase("")||(temporaryCityName.equalsIgnoreCase(""))){


				if(!strCity.equalsIgnoreCase("")){
					tv_cityName.setVisibility(View.GONE);
					tv_positioning_city.setText(strCity);
					tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
					la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
					im_positioning_city.setImageResource(R.drawable.home_refresh2);
				} else{
					tv_cityName.setVisibility(View.GONE);
					tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
					la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);
					im_positioning_city.setImageResource(R.drawable.home_refresh);
				}


			}else if (strCity.equalsIgnoreCase(temporaryCityName)) {
				tv_cityName.setVisibility(View.GONE);
				tv_positioning_city.setText(strCity);
				tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
				la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
				im_positioning_city.setImageResource(R.drawable.home_refresh2);
			}else{
				if(temporaryCityName.equalsIgnoreCase("")){
					tv_cityName.setVisibility(View.GONE);
				}else{
					tv_cityName.setVisibility(View.VISIBLE);tv_cityName.setText(temporaryCityName);
					tv_cityName.setTextColor(context.getResources().getColor(R.color.splash_info_text));
					tv_cityName.setBackgroundResource(R.drawable.btn_background_gray);
				}
				la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
				tv_positioning_city.setText(strCity);
				im_positioning_city.setImageResource(R.drawable.home_refresh2);
				tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
			}
		}else{
			//初始状态
			if(!strCity.equalsIgnoreCase("")){
				tv_positioning_city.setText(strCity);
			}
			tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
			la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);
			im_positioning_city.setImageResource(R.drawable.home_refresh);

			// In state 0 the temporary city is offered in grey only when it exists and differs
			// from the located city.
			if(temporaryCityName.equalsIgnoreCase("")||strCity.equalsIgnoreCase(temporaryCityName)){
				tv_cityName.setVisibility(View.GONE);
			}else{
				tv_cityName.setVisibility(View.VISIBLE);tv_cityName.setText(temporaryCityName);
				tv_cityName.setTextColor(context.getResources().getColor(R.color.splash_info_text));
				tv_cityName.setBackgroundResource(R.drawable.btn_background_gray);
			}
		}



	}

	/**
	 * Receives a city picked through the other-city flow and makes it both the selection and the
	 * new temporary city. The state is always set to 1, even when the name matches the located
	 * city. In that case it is drawn on the located button and tv_cityName is hidden.
	 */
	public void setCityChoose(String City,String city_id){

		this.city_id = city_id;
		city_name = City;
		temporaryCity_id = city_id;
		temporaryCity_name = City;
		if (strCity.equalsIgnoreCase(City)) {
			tv_cityName.setVisibility(View.GONE);
			tv_positioning_city.setText(City);
			tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
			la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
			im_positioning_city.setImageResource(R.drawable.home_refresh2);

		}else{
			tv_cityName.setVisibility(View.VISIBLE);tv_cityName.setText(City);
			tv_cityName.setTextColor(context.getResources().getColor(R.color.white));
			tv_cityName.setBackgroundResource(R.drawable.btn_screening_background_red);
			la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);
			if(!strCity.equalsIgnoreCase("")){
				tv_positioning_city.setText(strCity);
			}
			im_positioning_city.setImageResource(R.drawable.home_refresh);
			tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
		}
		stateCchooseS =1;
		mScreening.saveCity(stateCchooseS,city_name,city_id,temporaryCity_name,temporaryCity_id);
	}

	/**
	 * Selects the located city (state 2) and greys the picked-city button. With no located name it
	 * only shows a toast, leaving the state and callback untouched.
	 */
	private void setLocatingCity(){

		if (!strCity.equalsIgnoreCase("")) {
			tv_cityName.setBackgroundResource(R.drawable.btn_background_gray);
			tv_cityName.setTextColor(context.getResources().getColor(R.color.splash_info_text));
			la_positioning_city
					.setBackgroundResource(R.drawable.btn_screening_background_red);
			tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
			city_id = MyApplication.getInstance().getSharedPreferences()
					.getString("stores_cityId");
			im_positioning_city.setImageResource(R.drawable.home_refresh2);
			city_id = stores_cityId;
			city_name = strCity;
			stateCchooseS = 2;
			mScreening.saveCity(stateCchooseS,city_name,city_id,temporaryCity_name,temporaryCity_id);
		} else {
			Toast.makeText(context, "没有定位到城市，请刷新定位试试看", Toast.LENGTH_LONG).show();
		}

	}
	
	/*
	 * 设置选择城市
	 */
	private void setChooseCity(){
		tv_cityName.setBackgroundResource(R.drawable.btn_screening_background_red);
		tv_cityName.setTextColor(context.getResources().getColor(R.color.white));
		la_positioning_city
		.setBackgroundResource(R.drawable.btn_background_gray);
		tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
		im_positioning_city.setImageResource(R.drawable.home_refresh);
		city_id = temporaryCity_id;
		city_name = temporaryCity_name;
	}

	/**
	 * Stores the new location under the same preference keys the constructor reads, so later
	 * popups start with it. The located city is auto-selected (state 2, reported through saveCity)
	 * only when its name matches the temporary city. Otherwise just the label changes and the
	 * current selection and state stay as they were.
	 */
	public void setLocation(String strCity,String stores_cityId){

		this.strCity = strCity;
		this.stores_cityId = stores_cityId;
		MyApplication.getInstance().getSharedPreferences().setString("stores_city", strCity);
		MyApplication.getInstance().getSharedPreferences().setString("stores_cityId", stores_cityId);
		tv_positioning_city.setText(strCity);
		if (strCity.equalsIgnoreCase(temporaryCity_name)) {
			tv_cityName.setVisibility(View.GONE);

			tv_positioning_city.setText(strCity);
			tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
			la_positioning_city
			.setBackgroundResource(R.drawable.btn_screening_background_red);
			im_positioning_city.setImageResource(R.drawable.home_refresh2);
			
			city_id = stores_cityId;
			city_name = strCity;
			stateCchooseS = 2;
			mScreening.saveCity(stateCchooseS,city_name,city_id,temporaryCity_name,temporaryCity_id);
		}
	}

}
