/*
 * Builds a full-screen, semi-transparent filter popup with three sections: a brand grid, a list of
 * attribute groups (fuel grades), and a city picker that offers either a located city or a chosen
 * region city. Selection state lives on the ScreeningBrand and ScreeningLevel.AttrValues objects
 * themselves, so each adapter redraws from those flags after a change. The host must be an
 * Activity that implements DetermineInterface. It must also call setParameter before the city
 * views, the clear button or setCityChoose are used, because setParameter supplies the
 * MaintenanceInterface and binds the city listeners. The confirm button serialises the chosen
 * brand and attribute ids and passes them, with the city id, to the host; the host feeds results
 * from other screens back through selectedBrand, selectedLevel, setCityChoose and setLocation.
 */
package com.bridevio.imall.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ChooseLevelActivity;
import com.bridevio.imall.adapter.OilScreeningAdapter;
import com.bridevio.imall.adapter.ScreeningLevelMoreAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ScreeningBrand;
import com.bridevio.imall.bean.ScreeningLevel;
import com.bridevio.imall.view.MyGridView;
import com.bridevio.imall.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 筛选功能popWindow
 */
public class OilScreeningPopwindow extends PopupWindow implements ScreeningLevelMoreAdapter.LevelInterface {
    /**
     * Category ids from the constructor, forwarded unchanged to ChooseLevelActivity under the
     * cate_ids key.
     */
    String cate_ids = "";
    private Context context;
    private View mMenuView;
    private RelativeLayout rla_brand;
    private ImageView im_screening_arrow;
    private MyListView list_speed;

    /**
     * Full brand list from the constructor; its whether_choose flags are the selection state that
     * setBrandData and refreshUi read whenever brandData is empty.
     */
    public List<ScreeningBrand> brand = new ArrayList<ScreeningBrand>();
    /**
     * Prefix of brand shown in the grid, holding the same objects and sometimes a trailing
     * placeholder entry; disposeDtaa replaces it with a new list rather than changing it in place.
     */
    public List<ScreeningBrand> brand_portion = new ArrayList<ScreeningBrand>();
    public OilScreeningAdapter mOilScreening;
    private MyGridView gv_brand;
    /**
     * Brand list handed back through selectedBrand; when non-empty it replaces brand as the source
     * for refreshUi and setBrandData, and cleanUpData empties it.
     */
    ArrayList<ScreeningBrand> brandData = new ArrayList<ScreeningBrand>();
    /**
     * How many brands the grid shows: 6 when collapsed, 14 when expanded; clicks on rla_brand
     * switch between the two values.
     */
    private int number = 6;
    /**
     * Ids of the chosen brands joined with pipes, e.g. "3|7"; setBrandData rebuilds it before each
     * confirm.
     */
    private String brand_ids = ""; // 传入的品牌集合
    public List<ScreeningLevel> level = new ArrayList<ScreeningLevel>();
    /**
     * Attribute groups handed back through selectedLevel; when non-empty, setChooseData reads
     * choices from it instead of level, and it is sent to ChooseLevelActivity as an extra.
     */
    public ArrayList<ScreeningLevel> savelevel = new ArrayList<ScreeningLevel>();
    /**
     * Pipe-joined attribute value ids, rebuilt by selectedLevel from the ids that matched.
     */
    String attr_value_ids = ""; // 传入的汽油标号集合
    /**
     * JSON text built by setChooseData, with one inner array of chosen ids per attribute group.
     */
    String data = "";
    // 接口
    MaintenanceInterface mMaintenance;
    LinearLayout lla_speed;
    private LinearLayout lla_brand;
    private TextView tv_choose;
    Button btn_remove, btn_determine;
    /**
     * Click listener from setParameter, used for the refresh and other-city rows and passed back
     * into setParameter by cleanUpData; it is separate from the grid item listener the constructor
     * receives.
     */
    private View.OnClickListener brandOnClick;
    // 区域筛选
    String city_id = "";
    String city_name = "";
    /**
     * City state as passed to setParameter: 0 for none, 1 for a region city, 2 for the located
     * city.
     */
    int stateCchoose = 0;
    /**
     * Last region city picked, shown on tv_cityName; city_name and city_id hold whichever city is
     * actually selected.
     */
    String temporaryCity_name = "";
    String temporaryCity_id = "";
    /**
     * Live copy of the city state; after setParameter it is updated by the click handlers,
     * setCityChoose and setLocation.
     */
    int stateCchooseS = 0;
    TextView tv_cityName;

    // 定位城市
    LinearLayout la_positioning_city, la_positioning_refresh, la_other;
    TextView tv_positioning_city;
    ImageView im_positioning_city;
    /**
     * Located city name, read from shared preferences or set by setLocation; an empty value means
     * no location is known.
     */
    String strCity = "";
    String stores_cityId = "";


    /**
     * The context must be an Activity, because both adapters take its layout inflater, and it must
     * implement DetermineInterface for the confirm button; this brandOnClick parameter handles
     * grid item taps and is unrelated to the field of the same name.
     */
    public OilScreeningPopwindow(Context context, AdapterView.OnItemClickListener brandOnClick, List<ScreeningBrand> brand, List<ScreeningLevel> level, String cate_ids) {
        super(context);
        this.context = context;
        this.brand = brand;
        this.level = level;
        this.cate_ids = cate_ids;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindow_oil_screening, null);
        lla_speed = (LinearLayout) mMenuView.findViewById(R.id.lla_speed);
        lla_brand = (LinearLayout) mMenuView.findViewById(R.id.lla_brand);
        // Both sections are built before the empty checks, so both adapters exist even when their
        // section is hidden.
        BrandData(brandOnClick, brand);
        SpeedLevel(level);

        // A section with no data is hidden; for example, an empty level list hides the whole
        // attribute block.
        if (level.size() < 1) {
            lla_speed.setVisibility(View.GONE);
        }
        if (brand.size() < 1) {
            lla_brand.setVisibility(View.GONE);
        }
        tv_choose = (TextView) mMenuView.findViewById(R.id.tv_choose);
        btn_remove = (Button) mMenuView.findViewById(R.id.btn_remove);
        btn_determine = (Button) mMenuView.findViewById(R.id.btn_determine);
        btn_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Order matters: setChooseData fills data and setBrandData rebuilds brand_ids
                // before the host reads both; city_id is whatever the city handlers last stored.
                setChooseData();
                setBrandData();
                ((DetermineInterface) context).setselected(brand_ids, data, city_id);
            }
        });
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cleanUpData();
            }
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Coordinates are relative to mMenuView, so a release below the bottom edge of
                // pop_layout counts as a tap on the dim backdrop and closes the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, whether or not
                // it closed the popup.
                return true;
            }
        });
    }

    /**
     * Wires the brand grid: the caller's item listener, an adapter fed with the visible prefix,
     * and the expand/collapse header.
     */
    private void BrandData(android.widget.AdapterView.OnItemClickListener itemsOnClick, List<ScreeningBrand> brand) {
        rla_brand = (RelativeLayout) mMenuView.findViewById(R.id.rla_brand);
        gv_brand = (MyGridView) mMenuView.findViewById(R.id.gv_brand);
        im_screening_arrow = (ImageView) mMenuView.findViewById(R.id.im_screening_arrow);
        gv_brand.setOnItemClickListener(itemsOnClick);
        // brand_portion has to exist before the adapter's first update.
        disposeDtaa();

        mOilScreening = new OilScreeningAdapter();
        mOilScreening.setContext(context);
        mOilScreening.setLayoutInflater(((Activity) context).getLayoutInflater());
        mOilScreening.setContext(context);
        mOilScreening.update(brand_portion);
        gv_brand.setAdapter(mOilScreening);

        rla_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between collapsed and expanded: with 20 brands, the collapsed grid
                // shows 6 entries and the expanded grid shows 14 plus the placeholder. The arrow
                // icon follows the state.
                if (number == 6) {
                    number = 14;
                    im_screening_arrow.setImageResource(R.drawable.brand_arrow);
                } else {
                    number = 6;
                    im_screening_arrow.setImageResource(R.drawable.screening_uncheck_arrow);
                }
                disposeDtaa();
                // disposeDtaa created a new list, so the adapter must be handed the new reference
                // before it is notified.
                mOilScreening.update(brand_portion);
                mOilScreening.notifyDataSetChanged();
            }
        });
    }

    /**
     * 切换品牌选中状态并刷新已选品牌名称
     *
     * @param position
     */
    public void refreshUi(int position) {
        String brandName = "";
        // Sets the opposite flag through both brand and brand_portion at the same position; below
        // the visible count both lists hold the very same object.
        boolean whether_choose = brand.get(position).getWhether_choose();
        if (whether_choose) {
            brand.get(position).setWhether_choose(false);
            brand_portion.get(position).setWhether_choose(false);
        } else {
            brand.get(position).setWhether_choose(true); // 选中品牌
            brand_portion.get(position).setWhether_choose(true); // 选中品牌
        }

        // Names and ids are gathered from brandData when it is set, otherwise from brand, with
        // names joined by commas and ids by pipes; for example, chosen brands A and B produce the
        // label "A,B".
        if (brandData.size() > 0) {
            for (int i = 0; i < brandData.size(); i++) {
                ScreeningBrand mbrand = brandData.get(i);
                if (mbrand.getWhether_choose()) {
                    if (brand_ids.equals("")) {
                        brand_ids = mbrand.getId();
                    } else {
                        brand_ids = brand_ids + "|" + mbrand.getId();
                    }
                    if (brandName.equals("")) {
                        brandName = mbrand.getName();
                    } else {
                        brandName = brandName + "," + mbrand.getName();
                    }
                }
            }
        } else {
            for (int i = 0; i < brand.size(); i++) {
                ScreeningBrand mbrand = brand.get(i);
                if (mbrand.getWhether_choose()) {
                    if (brand_ids.equals("")) {
                        brand_ids = mbrand.getId();
                    } else {
                        brand_ids = brand_ids + "|" + mbrand.getId();
                    }
                    if (brandName.equals("")) {
                        brandName = mbrand.getName();
                    } else {
                        brandName = brandName + "," + mbrand.getName();
                    }
                }
            }
        }
        // The label shows the joined names, and the grid redraws from the changed flag.
        tv_choose.setText(brandName);
        mOilScreening.notifyDataSetChanged();
    }

    /**
     * 品牌数据处理
     */
    private void disposeDtaa() {
        // Copies the first min(number, brand.size()) brands; for example, 20 brands with number 6
        // give 6 entries.
        brand_portion = new ArrayList<ScreeningBrand>();
        int portion_size;
        if (brand.size() > number) {
            portion_size = number;
        } else {
            portion_size = brand.size();
        }
        for (int i = 0; i < portion_size; i++) {
            brand_portion.add(brand.get(i));
        }
        // A placeholder built from "-1" and the 更多品牌 label is appended when the grid is expanded
        // or when there are fewer than 6 brands; 4 brands collapsed give 5 entries, while 20
        // brands collapsed give 6 with no placeholder.
        if (number == 14) {
            brand_portion.add(new ScreeningBrand("", "-1", "更多品牌"));
        } else if (brand.size() < 6) {
            brand_portion.add(new ScreeningBrand("", "-1", "更多品牌"));
        }
    }

    /**
     * Applies a brand choice returned from another screen: chooseName goes straight to the label
     * and chooseValue becomes brand_ids.
     */
    public void selectedBrand(String chooseName, String chooseValue, ArrayList<ScreeningBrand> brandData) {
        tv_choose.setText(chooseName);
        brand_ids = chooseValue;
        this.brandData = brandData;
        String[] selectedBrand = null;
        // Pipes become commas before splitting, so "3|7" becomes {"3","7"}; an empty value leaves
        // selectedBrand null, and every brand then ends up unchosen.
        String s = chooseValue.replace("|", ",");
        if (!s.equals("")) {
            selectedBrand = s.split(",");
        }
        // All flags are cleared first so that brands dropped from the choice lose their mark.
        for (int i = 0; i < brand.size(); i++) {
            brand.get(i).setWhether_choose(false);
        }
        for (int i = 0; i < brand.size(); i++) {
            if (selectedBrand != null) {
                for (int s1 = 0; s1 < selectedBrand.length; s1++) {
                    if (brand.get(i).getId().equals(selectedBrand[s1])) {
                        brand.get(i).setWhether_choose(true);
                    }
                }
            }
        }
        // Only a notify is needed, because brand_portion shares the brand objects and the visible
        // cells read the new flags.
        mOilScreening.notifyDataSetChanged();
    }

    /**
     * Applies attribute ids returned from another screen, keeping the returned groups in savelevel
     * and marking the matching values in level.
     */
    public void selectedLevel(String chooseName, String chooseValue, ArrayList<ScreeningLevel> savelevel) {
        this.savelevel = savelevel;
        attr_value_ids = "";
        // Passing false clears flags in level only and leaves the returned savelevel flags
        // untouched.
        disposeSpeedDta(false);
        String[] selectedLevel = null;
        String s = chooseValue.replace("|", ",");
        if (!s.equals("")) {
            selectedLevel = s.split(",");
        }
        if (selectedLevel != null) {
            // Each requested id is checked against every value of every group and appended on each
            // match; "5|9" with both ids present yields "5|9" again.
            for (int s1 = 0; s1 < selectedLevel.length; s1++) {
                for (int i = 0; i < level.size(); i++) {
                    List<ScreeningLevel.AttrValues> attr_values = level.get(i).getAttr_values();
                    for (int j = 0; j < attr_values.size(); j++) {
                        ScreeningLevel.AttrValues mLevel = attr_values.get(j);
                        if (mLevel.getId().equals(selectedLevel[s1])) {
                            mLevel.setWhether_choose(true);
                            if (attr_value_ids.equals("")) {
                                attr_value_ids = mLevel.getId();
                            } else {
                                attr_value_ids = attr_value_ids + "|" + mLevel.getId();
                            }
                        }
                    }
                }
            }
        }

        // The adapter receives both savelevel and the re-marked level before it redraws.
        if (screeningLevel != null) {
            screeningLevel.setSavelevel(savelevel);
            screeningLevel.update(level);
            screeningLevel.notifyDataSetChanged();
        }
    }

    // 车油等级
    public ScreeningLevelMoreAdapter screeningLevel;

    /**
     * 车油等级
     * @param level
     */
    private void SpeedLevel(List<ScreeningLevel> level) {
        // Builds the attribute list and registers this popup as the adapter's LevelInterface, so
        // adapter callbacks reach setselected below.
        list_speed = (MyListView) mMenuView.findViewById(R.id.list_speed);
        screeningLevel = new ScreeningLevelMoreAdapter();
        screeningLevel.setLevelInterface(this);
        screeningLevel.setContext(context);
        screeningLevel.setLayoutInflater(((Activity) context).getLayoutInflater());
        screeningLevel.setContext(context);
        screeningLevel.update(level);
        list_speed.setAdapter(screeningLevel);
    }

    /**
     * flag 为true 则重置savelvel数据
     *
     * @param flag
     */
    private void disposeSpeedDta(boolean flag) {
        // Clears every value flag in level; with flag true it also clears savelevel, which
        // cleanUpData needs, while selectedLevel passes false.
        for (int j = 0; j < this.level.size(); j++) {
            List<ScreeningLevel.AttrValues> mlevel = this.level.get(j).getAttr_values();
            for (int i = 0; i < mlevel.size(); i++) {
                ScreeningLevel.AttrValues mbrand = mlevel.get(i);
                mbrand.setWhether_choose(false);
            }
        }
        if (flag) {
            for (int j = 0; j < savelevel.size(); j++) {
                List<ScreeningLevel.AttrValues> level = savelevel.get(j).getAttr_values();
                for (int i = 0; i < level.size(); i++) {
                    ScreeningLevel.AttrValues mbrand = level.get(i);
                    mbrand.setWhether_choose(false);
                }
            }
        }
    }

    /**
     * 清理数据
     */
    private void cleanUpData() {
        // Resets every selection: brand flags, the grid prefix, attribute flags in level and
        // savelevel, brandData, brand_ids, the label and all city fields.
        for (int i = 0; i < brand.size(); i++) {

            brand.get(i).setWhether_choose(false);
        }
        disposeDtaa();
        mOilScreening.notifyDataSetChanged();
        if (screeningLevel != null) {
            disposeSpeedDta(true);
            screeningLevel.notifyDataSetChanged();
        }

        for (int i = 0; i < brandData.size(); i++) {
            brandData.get(i).setWhether_choose(false);
        }
        brandData = new ArrayList<ScreeningBrand>();
        brand_ids = "";
        // 地区
        tv_choose.setText("");
        city_id = "";
        city_name = "";
        stateCchoose = 0;
        temporaryCity_name = "";
        temporaryCity_id = "";
        // Rerunning setParameter with state 0 and empty names restores the unselected styles,
        // hides tv_cityName and rebinds the listeners. It relies on the mMaintenance and
        // brandOnClick stored by an earlier setParameter call; setEmpty then tells the host that
        // everything was cleared.
        setParameter(context, brandOnClick, mMaintenance, stateCchoose, "", "", "", "");
        mMaintenance.setEmpty();
    }

    @Override
    public void setselected(int position, int position2, String attr_value_ids, String attr_name) {
        // Opens ChooseLevelActivity with request code 4; the attr_value_ids argument travels under
        // the brand_ids key, and the current savelevel is attached as an extra.
        Intent intent = new Intent(context, ChooseLevelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("brand_ids", attr_value_ids);
        bundle.putString("cate_ids", cate_ids);
        bundle.putString("attr_name", attr_name);
        intent.putExtra("savelevel", savelevel);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 4);
    }

    /**
     * 自选等级
     */
    private int setChooseData() {
        // Builds one JSON array per group with the ids of the chosen values, reading savelevel
        // when it is non-empty and level otherwise, and returns how many values were chosen.
        int value = 0;
        JSONArray arrayData = new JSONArray();
        if (savelevel.size() > 0) {
            for (int j = 0; j < savelevel.size(); j++) {
                List<ScreeningLevel.AttrValues> level = savelevel.get(j).getAttr_values();
                JSONArray array = new JSONArray();
                for (int i = 0; i < level.size(); i++) {
                    ScreeningLevel.AttrValues mbrand = level.get(i);
                    if (mbrand.getWhether_choose()) {
                        value += 1;
                        array.put(mbrand.getId());
                    }
                }
                // Groups with nothing chosen still add an empty array, so positions match groups;
                // id 5 chosen in the first of two groups gives [["5"],[]] and returns 1.
                arrayData.put(array);
            }
        } else {
            for (int i = 0; i < level.size(); i++) {
                List<ScreeningLevel.AttrValues> attr_values = level.get(i).getAttr_values();
                JSONArray array = new JSONArray();
                for (int s = 0; s < attr_values.size(); s++) {
                    ScreeningLevel.AttrValues mLevel = attr_values.get(s);
                    if (mLevel.getWhether_choose()) {
                        value += 1;
                        array.put(mLevel.getId());
                    }
                }
                arrayData.put(array);
            }
        }
        data = arrayData.toString();
        return value;
    }

    /**
     * 品牌 数据处理
     */
    private int setBrandData() {
        // brand_ids is cleared first so each confirm rebuilds it from scratch; ids come from
        // brandData when set, otherwise from brand, so chosen ids 3 and 7 give "3|7" and a return
        // of 2.
        brand_ids = "";
        int value = 0;
        if (brandData.size() > 0) {
            for (int i = 0; i < brandData.size(); i++) {
                ScreeningBrand mbrand = brandData.get(i);
                if (mbrand.getWhether_choose()) {
                    value += 1;
                    if (brand_ids.equals("")) {
                        brand_ids = mbrand.getId();
                    } else {
                        brand_ids = brand_ids + "|" + mbrand.getId();
                    }
                }
            }
        } else {
            for (int i = 0; i < brand.size(); i++) {
                ScreeningBrand mbrand = brand.get(i);
                if (mbrand.getWhether_choose()) {
                    value += 1;
                    if (brand_ids.equals("")) {
                        brand_ids = mbrand.getId();
                    } else {
                        brand_ids = brand_ids + "|" + mbrand.getId();
                    }
                }
            }
        }
        return value;
    }

    /**
     * Host callback for the confirm button; the constructor casts the context to this type.
     */
    public interface DetermineInterface {
        /**
         * 选中后的参数分别为 品牌ID，汽油ID ,城市ID
         * @param brand_ids
         * @param data
         * @param city_id
         */
        void setselected(String brand_ids, String data, String city_id);
    }

    /**
     * Host callback for city changes; the first saveCity argument is the new state (0 none, 1
     * region city, 2 located city), and setEmpty follows a full clear.
     */
    public interface MaintenanceInterface {
        /**
         * 保存数据
         * @param tv_cityName_flag
         * @param city_name
         * @param city_id
         * @param temporaryCity_name
         * @param temporaryCity_id
         */
        void saveCity(int tv_cityName_flag, String city_name, String city_id, String temporaryCity_name, String temporaryCity_id);

        void setEmpty();
    }

    /**
     * Stores the host callback, the listener and the city state, binds the city views, then styles
     * them from stateCchoose; it must run before any city view, cleanUpData or setCityChoose is
     * used.
     */
    public void setParameter(Context context, View.OnClickListener brandOnClick, MaintenanceInterface mMaintenance, int stateCchoose, String cityName, String cityId, String temporaryCityName, String temporaryCityId) {
        this.context = context;
        this.mMaintenance = mMaintenance;
        this.stateCchoose = stateCchoose;
        this.brandOnClick = brandOnClick;

        // 城市/区域
        this.city_id = cityId;
        this.city_name = cityName;
        // stateCchooseS starts from the passed state and then follows clicks, while stateCchoose
        // keeps the value passed here.
        this.stateCchooseS = stateCchoose;
        this.temporaryCity_id = temporaryCityId;
        this.temporaryCity_name = temporaryCityName;
        tv_cityName = (TextView) mMenuView.findViewById(R.id.tv_cityName);
        tv_cityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected region city deselects it: state 0, city_id cleared, gray
                // style and saveCity(0, ...); city_name keeps its old value.
                if (stateCchooseS == 1) { // 取消选择状态
                    stateCchooseS = 0;
                    city_id = "";
                    tv_cityName.setBackgroundResource(R.drawable.btn_background_gray);
                    tv_cityName.setTextColor(context.getResources().getColor(R.color.splash_info_text));
                    mMaintenance.saveCity(0, OilScreeningPopwindow.this.city_name, OilScreeningPopwindow.this.city_id, OilScreeningPopwindow.this.temporaryCity_name, OilScreeningPopwindow.this.temporaryCity_id);
                } else { // 选中状态
                    // Otherwise the region city becomes the selection, its temporary name and id
                    // are copied into city_name and city_id, and saveCity reports state 1.
                    setChooseCity(); // 地区选中样式
                    OilScreeningPopwindow.this.city_id = temporaryCity_id;
                    OilScreeningPopwindow.this.city_name = temporaryCity_name;
                    stateCchooseS = 1;
                    mMaintenance.saveCity(1, OilScreeningPopwindow.this.city_name, OilScreeningPopwindow.this.city_id, OilScreeningPopwindow.this.temporaryCity_name, OilScreeningPopwindow.this.temporaryCity_id);
                }
            }
        });

        // 定位城市
        la_positioning_city = (LinearLayout) mMenuView.findViewById(R.id.la_positioning_city);
        tv_positioning_city = (TextView) mMenuView.findViewById(R.id.tv_positioning_city);
        strCity = MyApplication.getInstance().getSharedPreferences().getString("stores_city");
        // Every 市 character is removed from the name before it is shown or compared with
        // temporaryCityName.
        strCity = strCity.replace("市", "");
        stores_cityId = MyApplication.getInstance().getSharedPreferences().getString("stores_cityId");
        if (!strCity.equalsIgnoreCase("")) // 不为空
            tv_positioning_city.setText(strCity);
        im_positioning_city = (ImageView) mMenuView.findViewById(R.id.im_positioning_city);
        la_positioning_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the located city while it is selected deselects it in the same way as
                // the region button, and restores its plain refresh icon.
                if (stateCchooseS == 2) {
                    stateCchooseS = 0;
                    city_id = "";
                    tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
                    la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);
                    im_positioning_city.setImageResource(R.drawable.home_refresh);
                    mMaintenance.saveCity(0, OilScreeningPopwindow.this.city_name, OilScreeningPopwindow.this.city_id, OilScreeningPopwindow.this.temporaryCity_name, OilScreeningPopwindow.this.temporaryCity_id);
                } else {
                    // State 2 is entered only when a location exists; with none, setLocatingCity
                    // just shows a toast and the state stays as it was.
                    if (!strCity.equalsIgnoreCase(""))
                        stateCchooseS = 2;
                    setLocatingCity();
                }
            }
        });
        //刷新
        la_positioning_refresh = (LinearLayout) mMenuView.findViewById(R.id.la_positioning_refresh);
        // The refresh row and the other-city row both use the host listener passed in as
        // brandOnClick.
        la_positioning_refresh.setOnClickListener(brandOnClick);
        // 选择其他城市
        la_other = (LinearLayout) mMenuView.findViewById(R.id.la_other);
        la_other.setOnClickListener(brandOnClick);

        // For state 1, a region city that equals the located city is shown only on the located
        // button; otherwise the region button is red and the located button gray.
        if (stateCchoose == 1) { //  地区选中
            if (strCity.equalsIgnoreCase(temporaryCityName)) { // 判断是否为定位城市
                tv_cityName.setVisibility(View.GONE);
                tv_positioning_city.setText(strCity);
                tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
                la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
                im_positioning_city.setImageResource(R.drawable.home_refresh2);
            } else {
                tv_cityName.setVisibility(View.VISIBLE);
                tv_cityName.setText(temporaryCityName);
                tv_cityName.setTextColor(context.getResources().getColor(R.color.white));
                tv_cityName.setBackgroundResource(R.drawable.btn_screening_background_red);
                la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);
                if (!strCity.equalsIgnoreCase(""))
                    tv_positioning_city.setText(strCity);
                im_positioning_city.setImageResource(R.drawable.home_refresh);
                tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
            }
        } else if (stateCchoose == 2) { //定位城市选中
            if (!strCity.equalsIgnoreCase("") && !temporaryCityName.equalsIgnoreCase("")) { //定位城市和地区城市都不为空
                if (strCity.equalsIgnoreCase(temporaryCityName)) { //   定位城市和地区选择一样
                    tv_cityName.setVisibility(View.GONE);
                    tv_positioning_city.setText(strCity);
                    tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
                    la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
                    im_positioning_city.setImageResource(R.drawable.home_refresh2);
                } else {
                    if (temporaryCityName.equalsIgnoreCase("")) {
                        tv_cityName.setVisibility(View.GONE);
                    } else {
                        tv_cityName.setVisibility(View.VISIBLE);
                        tv_cityName.setText(temporaryCityName);
                        tv_cityName.setTextColor(context.getResources().getColor(R.color.splash_info_text));
                        tv_cityName.setBackgroundResource(R.drawable.btn_background_gray);
                    }
                    la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
                    tv_positioning_city.setText(strCity);
                    im_positioning_city.setImageResource(R.drawable.home_refresh2);
                    tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
                }
            } else if (!strCity.equalsIgnoreCase("")) {
                tv_cityName.setVisibility(View.GONE);
                tv_positioning_city.setText(strCity);
                tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
                la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
                im_positioning_city.setImageResource(R.drawable.home_refresh2);
            } else {
                tv_cityName.setVisibility(View.GONE);
                tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
                la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);
                im_positioning_city.setImageResource(R.drawable.home_refresh);
            }
        } else { // 无选中
            // With no selection both buttons are gray, and the region button appears only when a
            // region city name exists.
            if (!strCity.equalsIgnoreCase(""))
                tv_positioning_city.setText(strCity);
            tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
            la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);
            im_positioning_city.setImageResource(R.drawable.home_refresh);

            if (temporaryCityName.equalsIgnoreCase("")) {
                tv_cityName.setVisibility(View.GONE);
            } else {
                tv_cityName.setVisibility(View.VISIBLE);
                tv_cityName.setText(temporaryCityName);
                tv_cityName.setTextColor(context.getResources().getColor(R.color.splash_info_text));
                tv_cityName.setBackgroundResource(R.drawable.btn_background_gray);
            }
        }
    }

    /**
     * 选择城市
     *
     * @param City
     * @param city_id
     */
    public void setCityChoose(String City, String city_id) {
        // The picked city becomes both the selected city and the temporary region city;
        // setParameter must have run first, because this method uses its views and mMaintenance.
        this.city_id = city_id;
        this.city_name = City;

        this.temporaryCity_id = city_id;
        this.temporaryCity_name = City;
        // When the picked name equals the located city, the located button is highlighted and the
        // region button hidden; otherwise the region button shows the name in red. The state
        // becomes 1 in both cases.
        if (strCity.equalsIgnoreCase(City)) {
            tv_cityName.setVisibility(View.GONE);
            tv_positioning_city.setText(City);
            tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
            la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
            im_positioning_city.setImageResource(R.drawable.home_refresh2);
        } else {
            tv_cityName.setVisibility(View.VISIBLE);
            tv_cityName.setText(City);
            tv_cityName.setTextColor(context.getResources().getColor(R.color.white));
            tv_cityName.setBackgroundResource(R.drawable.btn_screening_background_red);
            la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);

            if (!strCity.equalsIgnoreCase(""))
                tv_positioning_city.setText(strCity);
            im_positioning_city.setImageResource(R.drawable.home_refresh);
            tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
        }
        stateCchooseS = 1;
        mMaintenance.saveCity(1, city_name, city_id, temporaryCity_name, temporaryCity_id);
    }

    /**
     * 定位城市
     */
    private void setLocatingCity() {
        // Selects the located city by copying stores_cityId and strCity into city_id and city_name
        // and reporting state 2; the caller sets stateCchooseS, and with no location only a toast
        // appears.
        if (!strCity.equalsIgnoreCase("")) {
            tv_cityName.setBackgroundResource(R.drawable.btn_background_gray);
            tv_cityName.setTextColor(context.getResources().getColor(R.color.splash_info_text));
            la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
            tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
            city_id = MyApplication.getInstance().getSharedPreferences().getString("stores_cityId");
            im_positioning_city.setImageResource(R.drawable.home_refresh2);
            city_id = stores_cityId;
            city_name = strCity;
            mMaintenance.saveCity(2, city_name, city_id, temporaryCity_name, temporaryCity_id);
        } else {
            Toast.makeText(context, "没有定位到城市，请刷新定位试试看", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 选择
     */

    private void setChooseCity() {
        // Highlights the region button, grays the located one and copies the temporary city into
        // the selection; the caller sets the state and calls saveCity.
        tv_cityName.setBackgroundResource(R.drawable.btn_screening_background_red);
        tv_cityName.setTextColor(context.getResources().getColor(R.color.white));
        la_positioning_city.setBackgroundResource(R.drawable.btn_background_gray);
        tv_positioning_city.setTextColor(context.getResources().getColor(R.color.splash_info_text));
        im_positioning_city.setImageResource(R.drawable.home_refresh);
        city_id = temporaryCity_id;
        city_name = temporaryCity_name;
    }

    /**
     * 设置定位城市
     *
     * @param strCity
     * @param stores_cityId
     */
    @SuppressWarnings("deprecation")
    public void setLocation(String strCity, String stores_cityId) {
        // Keeps the new location in the fields and in shared preferences, so later setParameter
        // calls read it, and shows it on the located button.
        this.strCity = strCity;
        this.stores_cityId = stores_cityId;
        MyApplication.getInstance().getSharedPreferences().setString("stores_city", strCity);
        MyApplication.getInstance().getSharedPreferences().setString("stores_cityId", stores_cityId);
        tv_positioning_city.setText(strCity);
        // Only when the new location matches the temporary region city does the located button
        // take over the selection with state 2 and a saveCity call; otherwise the current
        // selection stays.
        if (strCity.equalsIgnoreCase(temporaryCity_name)) {
            tv_cityName.setVisibility(View.GONE);
            tv_positioning_city.setText(strCity);
            tv_positioning_city.setTextColor(context.getResources().getColor(R.color.white));
            la_positioning_city.setBackgroundResource(R.drawable.btn_screening_background_red);
            im_positioning_city.setImageResource(R.drawable.home_refresh2);
            stateCchooseS = 2;
            city_id = stores_cityId;
            city_name = strCity;
            mMaintenance.saveCity(2, city_name, city_id, temporaryCity_name, temporaryCity_id);
        }
    }
}
