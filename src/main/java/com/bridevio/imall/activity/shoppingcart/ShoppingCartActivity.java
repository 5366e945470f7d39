/*
 * Shopping-cart screen hosted as a fragment. It fetches the cart, regroups it, and builds one
 * block per shop with one row per product, keeping each row's widgets in lists indexed
 * [group][product] that run parallel to shoppingCartGroups. Check boxes drive a running total and
 * count. The title-bar button switches between a checkout view and an edit-all view with bulk
 * delete, and each shop block also has its own quantity edit mode. Request callbacks report
 * through numbered messages that handler turns into rebuilds, errors, confirmation dialogs or
 * navigation, and once another screen has been opened, onResume reloads.
 */
package com.bridevio.imall.activity.shoppingcart;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopDetailActivity;
import com.bridevio.imall.activity.home.InstallShopListActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ShoppingCartChild;
import com.bridevio.imall.bean.ShoppingCartGroup;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.fragment.BaseFragment;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:购物车页面
 */
@SuppressLint("NewApi")
public class ShoppingCartActivity extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, TipDialog.TipCallback {

    /**
     * Quantity typed into one product row of a shop block that was still in single-shop edit mode
     * when the cart was saved. It is keyed by shop_id, good_id and rec_id, and the normal rebuild
     * matches all three to put num back into that row's box and reopen the block's edit mode.
     */
    public class EditItem {
        private String shop_id;
        private String good_id;
        private int num;
        private String rec_id;

        /**
         * Built only in getShoppingcartData, with num taken from getInputNum, so a row whose box
         * was empty is stashed as 1.
         */
        public EditItem(String shop_id, String good_id, int num, String rec_id) {
            this.shop_id = shop_id;
            this.good_id = good_id;
            this.num = num;
            this.rec_id = rec_id;
        }

        public String getShop_id() {
            return shop_id;
        }

        public void setShop_id(String shop_id) {
            this.shop_id = shop_id;
        }

        public String getGood_id() {
            return good_id;
        }

        public void setGood_id(String good_id) {
            this.good_id = good_id;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getRec_id() {
            return rec_id;
        }

        public void setRec_id(String rec_id) {
            this.rec_id = rec_id;
        }

    }

    /**
     * Model for the whole screen. Index i here is the same i used by cb_select_groups and by every
     * *_group widget list, so the code reads a product's data and its views with one (i, j) pair.
     * Any change to this list's order or size must be followed by a rebuild before those widget
     * lists are read again.
     */
    List<ShoppingCartGroup> shoppingCartGroups = new ArrayList<ShoppingCartGroup>();//购物车列表
    /**
     * Scratch list used while parsing a fetch. It collects the single-product groups split off
     * from multi-product shops, which are then appended to the end of shoppingCartGroups. It is
     * cleared when the next reply arrives.
     */
    List<ShoppingCartGroup> cartGroups = new ArrayList<ShoppingCartGroup>();//购物车列表

    Button btn_back;//返回按钮
    TextView tv_title;//标题
    TextView tv_right;//右功能按钮
    TextView tv_tip;//错误提示
    ImageView img_error;
    LinearLayout layout_shoppingcat;//购物车列表容器
    CheckBox cb_select;//全选按钮
    TextView tv_total_price;//总价
    Button btn_confirm;//选好了按钮
    Button btn_del;//删除按钮
    LinearLayout layout_total;//选好了容器
    LinearLayout layout_error;
    LinearLayout layout_cb;
    Button btn_refresh;
    TipDialog tipDialog;

    /**
     * Widget lists that both list builders clear and refill together. Flat lists hold one entry
     * per shop block. Each List<List<...>> holds, at [i][j], the view for product j of
     * shoppingCartGroups.get(i). tv_edits and tv_confirms are flat but receive one entry per
     * product, each pointing at that product's block header link.
     */
    List<LinearLayout> layout_shoppingcat_groups = new ArrayList<LinearLayout>();
    List<TextView> tv_shop_names = new ArrayList<TextView>();
    List<LinearLayout> layout_products = new ArrayList<LinearLayout>();
    List<CheckBox> cb_select_groups = new ArrayList<CheckBox>();
    List<TextView> tv_edits = new ArrayList<TextView>();
    List<TextView> tv_confirms = new ArrayList<TextView>();
    List<List<LinearLayout>> layout_shoppingcat_child_group = new ArrayList<List<LinearLayout>>();
    List<List<TextView>> tv_product_content_group = new ArrayList<List<TextView>>();
    List<List<TextView>> tv_product_spec_group = new ArrayList<List<TextView>>();
    List<List<ImageView>> img_product_group = new ArrayList<List<ImageView>>();
    List<List<TextView>> tv_product_num_group = new ArrayList<List<TextView>>();
    List<List<TextView>> tv_product_price_group = new ArrayList<List<TextView>>();
    List<List<RelativeLayout>> rl_select_install_group = new ArrayList<List<RelativeLayout>>();
    List<List<RelativeLayout>> rl_install_shop_group = new ArrayList<List<RelativeLayout>>();
    List<List<ImageView>> img_shop_group = new ArrayList<List<ImageView>>();
    List<List<TextView>> tv_install_shop_group = new ArrayList<List<TextView>>();
    List<List<TextView>> tv_install_price_group = new ArrayList<List<TextView>>();
    List<List<CheckBox>> cb_select_child_group = new ArrayList<List<CheckBox>>();
    List<List<RelativeLayout>> rl_product_group = new ArrayList<List<RelativeLayout>>();
    List<List<LinearLayout>> layout_num_group = new ArrayList<List<LinearLayout>>();
    List<List<Button>> btn_dec_group = new ArrayList<List<Button>>();
    List<List<Button>> btn_add_group = new ArrayList<List<Button>>();
    List<List<EditText>> et_num_group = new ArrayList<List<EditText>>();
    List<List<TextView>> tv_product_del_group = new ArrayList<List<TextView>>();
    List<List<TextView>> tv_shop_del_group = new ArrayList<List<TextView>>();
    List<List<TextView>> tv_shop_update_group = new ArrayList<List<TextView>>();
    List<List<TextView>> tv_loose_group = new ArrayList<List<TextView>>();
    List<List<TextView>> tv_discount_price_group = new ArrayList<List<TextView>>();
    List<List<TextView>> tv_install_num_group = new ArrayList<List<TextView>>();

    /**
     * One-shot carrier for a single check-box change. The listeners add the row amount to it on
     * check, or subtract it on uncheck, and pass it to addTotalsPrice or decTotalsPrice. Both
     * methods reset it to 0, so it is 0 between events.
     */
    double item_price = 0.00;//单件商品价格
    /**
     * Sum of the checked rows' amounts, shown in tv_total_price. The add/dec methods clamp it to 0
     * whenever it reaches 0 or goes below.
     */
    double totals_amount = 0.00;//总金额
    /**
     * Sum of good_amount over checked rows, raised and lowered by the same check-box listeners
     * that move the total.
     */
    int item_num;//选中商品数量
    int pos;
    int position;
    /**
     * Number of checked rows as counted by the listeners. It is shown on btn_confirm in the normal
     * view and on btn_del in the edit-all view, and it never goes below 0.
     */
    int selected = 0;
    /**
     * Number of shop blocks whose every product is unavailable. The normal rebuild resets it and
     * compares it with the block count to decide whether the select-all row is shown.
     */
    int unCanBuyNumGroup = 0;
    /**
     * True while the edit-all view is shown. The title-bar button reads it to decide which way to
     * switch.
     */
    boolean isEdit = false;
    /**
     * Result of the checkout scan, sent as to_store. It is true only when every selected row has a
     * service with an install shop chosen, and it is set back to true after the order screen is
     * opened.
     */
    boolean isToStore = true;
    /**
     * Tells setStatus which id a confirmed single-row delete removes: the product's rec_id when
     * true, or its service's s_rec_id when false. Whichever delete link was tapped last sets it.
     */
    boolean isDelProduct = true;
    /**
     * Set during checkout when a selected row needs a service but has no shop yet. It makes
     * btn_confirm show a warning dialog before checkRec, and the dialog's dismiss listener clears
     * it.
     */
    boolean isHasNoSelectService = false;
    /**
     * Guard against overlapping cart fetches. It is cleared when a fetch starts and set again in
     * every callback branch, so any getShoppingCartData call made meanwhile returns without doing
     * anything.
     */
    boolean isLoad = true;
    /**
     * Ids joined with '|' by btn_confirm or btn_del, for example "11|12|". While non-empty it
     * always ends in '|', and each reader drops the last character before sending.
     */
    String rec_id = "";
    PullToRefreshView layout_refresh;//刷新控件
    RelativeLayout layout_bottom;

    /**
     * Stash of typed quantities for blocks in single-shop edit mode. getShoppingcartData fills it
     * and the normal rebuild reads it. It is cleared before each save started from tv_right or
     * tv_confirm.
     */
    List<EditItem> editLists = new ArrayList<EditItem>();

    /**
     * Inflates the cart layout and binds the fixed widgets, while the product list itself is built
     * later by handler. The back button is hidden, the right title button starts as the edit-all
     * toggle, and pull-up is disabled so only pull-down reloads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_shoppingcart,container,false);
        MyApplication.getInstance().addActivity(getActivity());
        btn_back = (Button) view.findViewById(R.id.btn_back);
        btn_back.setVisibility(View.GONE);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("购物车");
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setText("编辑全部");
        img_error = (ImageView) view.findViewById(R.id.img_error);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        btn_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        layout_shoppingcat = (LinearLayout) view.findViewById(R.id.layout_shoppingcat);
        cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        layout_total = (LinearLayout) view.findViewById(R.id.layout_total);
        layout_error = (LinearLayout) view.findViewById(R.id.layout_error);
        btn_del = (Button) view.findViewById(R.id.btn_del);
        btn_del.setOnClickListener(this);
        btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
        layout_cb = (LinearLayout) view.findViewById(R.id.layout_cb);
        btn_refresh.setOnClickListener(this);
        // A single dialog instance is shared by single-row delete, bulk delete and the
        // same-service notice. Its confirm calls this fragment's setStatus, which picks the action
        // from the last int each caller passed to the dialog's setStatus.
        tipDialog = new TipDialog(getActivity(), Effectstype.Shake, true);
        tipDialog.setCallback(this);
        tipDialog.setRightText("继续");
        layout_refresh = (PullToRefreshView) view.findViewById(R.id.layout_refresh);
        layout_bottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
        layout_refresh.setOnHeaderRefreshListener(this);
        layout_refresh.setOnFooterRefreshListener(this);
        layout_refresh.setEnablePullBottom(false);
        // Select-all uses a click listener rather than a check listener. Programmatic setChecked
        // on cb_select, as the row and group listeners do, therefore never cascades. Only a user
        // tap pushes its state down to every block box and row box, after which the rows' check
        // listeners update the total.
        cb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Relies on cb_select_groups and cb_select_child_group having equal size. Both
                // builders keep this by adding to each list exactly once per shop block.
                for (int i = 0; i < cb_select_groups.size(); i++) {
                    cb_select_groups.get(i).setChecked(cb_select.isChecked());
                    for (CheckBox c : cb_select_child_group.get(i)) {
                        c.setChecked(cb_select.isChecked());
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
    }

    /*** 判断指定字符串是否是数字*/
    public boolean isNumeric(String str) {
        if (str == null || "".equals(str.trim())) {
            return false;
        } else {
            return str.matches("^[0-9]*$");
        }
    }

    /**
     * Reads a quantity box, treating empty text as 1 so a cleared box still counts as one item.
     * Any other text goes straight to Integer.parseInt, which throws NumberFormatException for
     * anything that is not a valid int.
     */
    private int getInputNum(EditText et) {
        String str = et.getText().toString();
        return "".equals(str) ? 1 : Integer.parseInt(str);
    }

    /**
     * @Description: 加减购物车
     */
    public void changeShoppingCart() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // The payload is built before the request is sent, reading et_num_group with model
        // indexes, so the shown rows must still match shoppingCartGroups at this point.
        mHashMap.put("json", getShoppingcartData(true));
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "shoppingcart/change", "POST", mHashMap, getActivity(), new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {    //请求成功刷新购物车
                        // Copies every row's box into the model, including unavailable rows and
                        // rows of blocks still in edit mode, which the request itself left out. An
                        // empty box is stored as "1", the same value the payload used.
                        for (int i = 0; i < shoppingCartGroups.size(); i++) {
                            for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
                                if ("".equals(et_num_group.get(i).get(j).getText().toString())) {
                                    shoppingCartGroups.get(i).getProducts().get(j).setGood_amount("1");
                                } else {
                                    shoppingCartGroups.get(i).getProducts().get(j).setGood_amount(et_num_group.get(i).get(j).getText().toString());
                                }
                            }
                        }
                    } else if (jsonObject.getString("errcode").equals("106")) {
                        // 106 is posted before the 6 below, and the handler takes messages in the
                        // order they are sent, so the login screen is opened first and the reload
                        // follows.
                        sendToHandler(106, jsonObject.getString("errmsg"));
                    } else {
                        sendToHandler(0, jsonObject.getString("errmsg"));
                    }
                    // Runs after errcode 0 and after every failing errcode, so a save attempt is
                    // always followed by a fresh fetch. Only a JSON parse error skips it and shows
                    // the parse toast instead.
                    sendToHandler(6, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendToHandler(0, "解析异常");
                }
            }
        });
    }

    /**
     * @Description: 加1更新总价
     */
    public void addTotalsPrice(double price) {
        // The default-locale DecimalFormat with pattern "0.00" gives exactly two decimals and no
        // grouping, and its decimal separator follows the device locale.
        DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
        dt.applyPattern("0.00");
        totals_amount += price;
        if (totals_amount <= 0) {
            tv_total_price.setText("￥0.00");
            totals_amount = 0;
        } else {
            tv_total_price.setText("￥" + dt.format(totals_amount).toString());
        }
        item_price = 0;
    }

    /**
     * @Description: 减1更新总价
     */
    public void decTotalsPrice(double price) {
        DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
        dt.applyPattern("0.00");
        totals_amount += price;
        if (totals_amount <= 0) {
            tv_total_price.setText("￥0.00");
            totals_amount = 0;
        } else {
            tv_total_price.setText("￥" + dt.format(totals_amount).toString());
        }
        item_price = 0;
    }

    /**
     * @Description: 删除购物车商品
     */
    public void delShoppingCart(String rec_ids) {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("rec_ids", rec_ids);
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "shoppingcart/delgoods", "POST", mHashMap, getActivity(), new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {    //请求成功刷新购物车
                        // Cleared so that the next bulk action builds its id list from empty.
                        rec_id = "";
                        sendToHandler(6, "删除成功");
                    } else if (jsonObject.getString("errcode").equals("106")) {
                        sendToHandler(106, jsonObject.getString("errmsg"));
                    } else {
                        sendToHandler(0, jsonObject.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendToHandler(0, "解析异常");
                }
            }
        });
    }

    /**
     * Dispatches the four fixed buttons: the title-bar edit toggle, checkout, the shared
     * empty/error-screen button, and bulk delete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right://编辑全部按钮  完成按钮
                // Entering or leaving edit-all replaces single-shop editing, so any quantities
                // stashed from single-shop edit mode are dropped here.
                editLists.clear();
                // Zeroes the shown total and count before the mode switch, and clears select-all
                // when it was on.
                if (cb_select.isChecked()) {
                    cb_select.setChecked(false);
                }
                totals_amount = 0;
                selected = 0;
                tv_total_price.setText("￥0.00");
                // Leaving edit-all: every block's edit flag is cleared first so that
                // getShoppingcartData(true) includes all blocks in the save. The save's message 6
                // then fetches again, and the normal rebuild restores the title text, checkout
                // button and total.
                if (isEdit) {

                    isEdit = false;
                    for (int i = 0; i < shoppingCartGroups.size(); i++) {
                        shoppingCartGroups.get(i).setEdit(isEdit);
                    }
                    // No widgets are changed here; the reload after the save swaps the view back.
                    changeShoppingCart();
                } else {
                    MobclickAgent.onEvent(getActivity(), "shopping_cart_edit_all");

                    // Entering edit-all: the list is rebuilt in place from the current model
                    // without a fetch. It gets quantity boxes, delete links and row boxes, and
                    // checkout and the total are hidden in favour of btn_del.
                    isEdit = true;
                    for (int i = 0; i < shoppingCartGroups.size(); i++) {
                        shoppingCartGroups.get(i).setEdit(isEdit);
                    }


                    tv_right.setText("完成");

                    btn_confirm.setVisibility(View.GONE);
                    layout_total.setVisibility(View.GONE);
                    layout_cb.setVisibility(View.VISIBLE);
                    btn_del.setVisibility(View.VISIBLE);

                    // Every widget list is cleared here and refilled below in model order, which
                    // keeps [i][j] aligned with shoppingCartGroups. A list left uncleared would
                    // keep views from the old list at the front, and index lookups would then hit
                    // stale rows.
                    layout_shoppingcat.removeAllViews();
                    layout_shoppingcat_groups.clear();
                    tv_shop_names.clear();
                    layout_products.clear();
                    cb_select_groups.clear();
                    tv_edits.clear();
                    tv_confirms.clear();
                    layout_shoppingcat_child_group.clear();
                    tv_product_content_group.clear();
                    tv_product_spec_group.clear();
                    img_product_group.clear();
                    tv_product_num_group.clear();
                    tv_product_price_group.clear();
                    rl_select_install_group.clear();
                    rl_install_shop_group.clear();
                    img_shop_group.clear();
                    tv_install_shop_group.clear();
                    tv_install_price_group.clear();
                    cb_select_child_group.clear();
                    tv_install_num_group.clear();
                    rl_product_group.clear();
                    layout_num_group.clear();
                    btn_dec_group.clear();
                    btn_add_group.clear();
                    et_num_group.clear();
                    tv_product_del_group.clear();
                    tv_shop_del_group.clear();
                    tv_shop_update_group.clear();
                    tv_loose_group.clear();
                    tv_discount_price_group.clear();

                    // Builds one block per shop and one row per product. The row listeners capture
                    // t and k, so each tap acts on the model entry its row was built from.
                    if (shoppingCartGroups.size() > 0) {
                        tv_right.setVisibility(View.VISIBLE);
                        for (int i = 0; i < shoppingCartGroups.size(); i++) {
                            final int t = i;
                            // Inflated with a null parent, so the block's layout params come from
                            // addView on layout_shoppingcat further down.
                            LinearLayout layout_shoppingcat_group = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_shoppingcart_group, null, false);
                            TextView tv_shop_name = (TextView) layout_shoppingcat_group.findViewById(R.id.tv_shop_name);
                            tv_shop_name.setText(shoppingCartGroups.get(i).getShop_name());
                            final TextView tv_edit = (TextView) layout_shoppingcat_group.findViewById(R.id.tv_edit);
                            final TextView tv_confirm = (TextView) layout_shoppingcat_group.findViewById(R.id.tv_confirm);

                            // The per-block edit link is hidden because the whole list is already
                            // in edit mode.
                            tv_edit.setVisibility(View.GONE);

                            CheckBox cb_select_group = (CheckBox) layout_shoppingcat_group.findViewById(R.id.cb_select_group);
                            final LinearLayout layout_product = (LinearLayout) layout_shoppingcat_group.findViewById(R.id.layout_product);

                            RelativeLayout rl_shop = (RelativeLayout) layout_shoppingcat_group.findViewById(R.id.rl_shop);
                            // Tapping the shop header opens its shop page. Setting isCanResume
                            // first makes onResume reload the cart when the user comes back.
                            rl_shop.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    MobclickAgent.onEvent(getActivity(), "shopping_cart_mall");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("shopId", shoppingCartGroups.get(t).getShop_id());
                                    isCanResume = true;
                                    gotoActivityWithData(getActivity(), ShopDetailActivity.class, bundle, false);
                                }
                            });
                            final List<LinearLayout> layout_shoppingcat_child_child = new ArrayList<LinearLayout>();
                            final List<TextView> tv_product_content_child = new ArrayList<TextView>();
                            final List<TextView> tv_product_spec_child = new ArrayList<TextView>();
                            final List<ImageView> img_product_child = new ArrayList<ImageView>();
                            final List<TextView> tv_product_num_child = new ArrayList<TextView>();
                            final List<TextView> tv_product_price_child = new ArrayList<TextView>();
                            final List<RelativeLayout> rl_select_install_child = new ArrayList<RelativeLayout>();
                            final List<RelativeLayout> rl_install_shop_child = new ArrayList<RelativeLayout>();
                            final List<ImageView> img_shop_child = new ArrayList<ImageView>();
                            final List<TextView> tv_install_shop_child = new ArrayList<TextView>();
                            final List<TextView> tv_install_price_child = new ArrayList<TextView>();
                            final List<RelativeLayout> rl_product_child = new ArrayList<RelativeLayout>();
                            final List<LinearLayout> layout_num_child = new ArrayList<LinearLayout>();
                            final List<Button> btn_dec_child = new ArrayList<Button>();
                            final List<Button> btn_add_child = new ArrayList<Button>();
                            final List<EditText> et_num_child = new ArrayList<EditText>();
                            final List<TextView> tv_product_del_child = new ArrayList<TextView>();
                            final List<TextView> tv_shop_del_child = new ArrayList<TextView>();
                            final List<TextView> tv_shop_update_child = new ArrayList<TextView>();
                            final List<TextView> tv_loose_child = new ArrayList<TextView>();
                            final List<TextView> tv_install_num_child = new ArrayList<TextView>();
                            final List<TextView> tv_discount_price_child = new ArrayList<TextView>();
                            final List<CheckBox> cb_select_child_child = new ArrayList<CheckBox>();
                            for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
                                final int k = j;
                                LinearLayout layout_shoppingcat_child = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_shoppingcart_child, null, false);
                                TextView tv_product_content = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_product_content);
                                tv_product_content.setText(shoppingCartGroups.get(i).getProducts().get(j).getGood_name());
                                TextView tv_product_spec = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_product_spec);
                                // The spec line is set only when the parsed spec is non-empty;
                                // otherwise the label keeps its inflated text.
                                String spec = shoppingCartGroups.get(i).getProducts().get(j).getSpec();
                                if (!TextUtils.isEmpty(spec))
                                    tv_product_spec.setText("规格:" + spec);
                                ImageView img_product = (ImageView) layout_shoppingcat_child.findViewById(R.id.img_product);
                                // The product image is loaded through the app's image loader into
                                // the row's image view.
                                BridevioImageLoader.getLoaer(getActivity()).displayImage(shoppingCartGroups.get(i).getProducts().get(j).getGood_img(), img_product);
                                TextView tv_product_num = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_product_num);
                                tv_product_num.setText("×" + shoppingCartGroups.get(i).getProducts().get(j).getGood_amount());
                                // Edit-all shows the quantity box instead of the ×count label.
                                tv_product_num.setVisibility(View.GONE);
                                TextView tv_product_price = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_product_price);
                                final TextView tv_loose = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_loose);
                                final TextView tv_discount_price = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_origin_goods_price);
                                final TextView tv_install_num = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_install_num);
                                tv_install_num.setText("×" + shoppingCartGroups.get(i).getProducts().get(j).getService_num());
                                // tv_loose is shown only for products the server marked
                                // unavailable, and the quantity editor below only for available
                                // ones.
                                if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                    tv_loose.setVisibility(View.GONE);
                                } else {
                                    tv_loose.setVisibility(View.VISIBLE);
                                }
                                tv_product_price.setText("￥" + shoppingCartGroups.get(i).getProducts().get(j).getGood_price());
                                // The crossed-out origin price is never shown in edit-all, even
                                // when the product has a discount.
                                tv_discount_price.setVisibility(View.GONE);
                                tv_product_price.setText("￥" + shoppingCartGroups.get(i).getProducts().get(j).getGood_price());

                                LinearLayout layout_num = (LinearLayout) layout_shoppingcat_child.findViewById(R.id.layout_num);
                                if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                    layout_num.setVisibility(View.VISIBLE);
                                } else {
                                    layout_num.setVisibility(View.GONE);
                                }
                                // The cast requires layout_num to sit in a RelativeLayout within
                                // item_shoppingcart_child. It is pinned to the right edge with
                                // margins in pixels: 5 at the top and 15 on the right.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_num.getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                params.setMargins(0, 5, 15, 0);
                                layout_num.setLayoutParams(params);

                                final Button btn_dec = (Button) layout_shoppingcat_child.findViewById(R.id.btn_dec);
                                final EditText et_num = (EditText) layout_shoppingcat_child.findViewById(R.id.et_num);
                                // The box starts at the model's good_amount, which is the last
                                // saved quantity from the server.
                                et_num.setText(shoppingCartGroups.get(i).getProducts().get(j).getGood_amount());
                                // Rejects a leading zero by clearing the box, so "0" or "05"
                                // become empty, which getInputNum and the save read as 1. The
                                // setText call re-enters this watcher with empty text, which
                                // isNumeric rejects, so the toast also appears in that case. Text
                                // containing a non-digit, such as "3a", only triggers the toast
                                // and stays in the box.
                                et_num.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                                        if (isNumeric(cs.toString())) {
                                            if ("0".equals(cs.toString().substring(0, 1))) {
                                                et_num.setText("");
                                            }
                                        } else {
                                            ToastUtil.showToast(getActivity(), "请输入正确的商品数量");
                                        }

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                                                  int arg3) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable arg0) {

                                    }

                                });
                                // Lowers the box by one but never below 1. An empty box reads as
                                // 1, so nothing happens. Example: "3" becomes "2", while "1" stays
                                // "1".
                                btn_dec.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        int num = getInputNum(et_num);
                                        if (num > 1) {
                                            num--;
                                            et_num.setText(num + "");
                                        }
                                    }
                                });
                                Button btn_add = (Button) layout_shoppingcat_child.findViewById(R.id.btn_add);

                                // Raises the box by one with no upper limit, and an empty box
                                // reads as 1 and becomes "2". These buttons change only the box;
                                // the server sees the new number only when the edit is finished
                                // and saved.
                                btn_add.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        int num = getInputNum(et_num);
                                        num++;
                                        et_num.setText(num + "");
                                    }
                                });
                                final TextView tv_product_del = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_product_del);
                                // Marks the row selected and opens the shared dialog with group t,
                                // row k and action 0. Because isDelProduct is true, the confirm
                                // deletes the product's rec_id.
                                tv_product_del.setOnClickListener(new View.OnClickListener() {//删除购物车商品
                                    @Override
                                    public void onClick(View arg0) {
                                        MobclickAgent.onEvent(getActivity(), "shopping_cart_edit_delete");
                                        shoppingCartGroups.get(t).getProducts().get(k).setSelected(true);
                                        isDelProduct = true;
                                        tipDialog.setStatus(t, "确定删除该商品吗?", k, 0);
                                        tipDialog.show();
                                    }
                                });
                                TextView tv_shop_del = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_shop_del);
                                // Uses the same dialog and action 0, but with isDelProduct false.
                                // The confirm then deletes the row's s_rec_id, which is the rec_id
                                // read from its service object, instead of the product itself.
                                tv_shop_del.setOnClickListener(new View.OnClickListener() {//删除安装店商品
                                    @Override
                                    public void onClick(View arg0) {
                                        MobclickAgent.onEvent(getActivity(), "shopping_cart_edit_delete_store");
                                        isDelProduct = false;
                                        tipDialog.setStatus(t, "确定删除该安装店吗?", k, 0);
                                        tipDialog.show();
                                    }
                                });
                                TextView tv_shop_update = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_shop_update);
                                // Changing the install shop is offered only for available
                                // products; for unavailable ones the link is hidden.
                                if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                    tv_shop_update.setOnClickListener(new View.OnClickListener() {//更换安装点按钮
                                        @Override
                                        public void onClick(View arg0) {
                                            MobclickAgent.onEvent(getActivity(), "shopping_cart_choose_store");

                                            Bundle bundle = new Bundle();
                                            // The row's license, spec, rec id, quantity and shop
                                            // id go to the shop list. The block and row indexes
                                            // travel as strings under "position" and "pos", and
                                            // "type" marks the caller as the cart.
                                            bundle.putString("license_id", shoppingCartGroups.get(t).getProducts().get(k).getSstore_license_id());
                                            bundle.putString("spec_id", shoppingCartGroups.get(t).getProducts().get(k).getSpec_id());
                                            bundle.putString("rec_id", shoppingCartGroups.get(t).getProducts().get(k).getRec_id());
                                            bundle.putString("quantity", shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
                                            bundle.putString("store_id", shoppingCartGroups.get(t).getShop_id());
                                            bundle.putString("type", "shoppingcart");
                                            bundle.putString("position", t + "");
                                            bundle.putString("pos", k + "");
                                            isCanResume = true;
                                            gotoActivityWithData(getActivity(), InstallShopListActivity.class, bundle, false);
                                        }
                                    });
                                } else {
                                    tv_shop_update.setVisibility(View.GONE);
                                }
                                // Uses the same right-edge alignment as layout_num. It is applied
                                // even when the link was hidden above.
                                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tv_shop_update.getLayoutParams();
                                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                param.setMargins(0, 5, 15, 0);
                                tv_shop_update.setLayoutParams(param);

                                RelativeLayout rl_select_install = (RelativeLayout) layout_shoppingcat_child.findViewById(R.id.rl_select_install);
                                if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                    // Opens the same install-shop list as the change link, with
                                    // the same bundle, for an available row that needs a service
                                    // but has no shop yet.
                                    rl_select_install.setOnClickListener(new View.OnClickListener() {//选择安装店
                                        @Override
                                        public void onClick(View arg0) {

                                            Bundle bundle = new Bundle();
                                            bundle.putString("license_id", shoppingCartGroups.get(t).getProducts().get(k).getSstore_license_id());
                                            bundle.putString("spec_id", shoppingCartGroups.get(t).getProducts().get(k).getSpec_id());
                                            bundle.putString("quantity", shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
                                            bundle.putString("rec_id", shoppingCartGroups.get(t).getProducts().get(k).getRec_id());
                                            bundle.putString("store_id", shoppingCartGroups.get(t).getShop_id());
                                            bundle.putString("type", "shoppingcart");
                                            bundle.putString("position", t + "");
                                            bundle.putString("pos", k + "");
                                            isCanResume = true;
                                            gotoActivityWithData(getActivity(), InstallShopListActivity.class, bundle, false);
                                        }
                                    });
                                }
                                // The select-install row shows only when the product needs a
                                // service and no shop is chosen. rl_install_shop below shows only
                                // when a shop is chosen, so at most one of the two is visible and
                                // both are hidden for products without a service.
                                if (shoppingCartGroups.get(i).getProducts().get(j).isHasService() && !shoppingCartGroups.get(i).getProducts().get(j).isHasShop()) {
                                    rl_select_install.setVisibility(View.VISIBLE);
                                } else {
                                    rl_select_install.setVisibility(View.GONE);
                                }

                                RelativeLayout rl_install_shop = (RelativeLayout) layout_shoppingcat_child.findViewById(R.id.rl_install_shop);
                                if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                    // For an available row, tapping the chosen shop opens its
                                    // detail page using the service seller id.
                                    rl_install_shop.setOnClickListener(new View.OnClickListener() {//商品安装店    查看安装店详情
                                        @Override
                                        public void onClick(View arg0) {
                                            Bundle bundle = new Bundle();
                                            isCanResume = true;
                                            bundle.putString("shopId", shoppingCartGroups.get(t).getProducts().get(k).getService_seller_id());
                                            gotoActivityWithData(getActivity(), InstallShopDetailActivity.class, bundle, false);
                                        }
                                    });
                                }
                                ImageView img_shop = (ImageView) layout_shoppingcat_child.findViewById(R.id.img_shop);
                                if (shoppingCartGroups.get(i).getProducts().get(j).isHasShop()) {
                                    rl_install_shop.setVisibility(View.VISIBLE);
                                } else {
                                    rl_install_shop.setVisibility(View.GONE);
                                }
                                TextView tv_install_shop = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_install_shop);
                                // Edit-all sets this text plainly, without the coloured shop name
                                // that the normal rebuild adds.
                                tv_install_shop.setText("由" + shoppingCartGroups.get(i).getProducts().get(j).getService_seller_name() + "提供" + shoppingCartGroups.get(i).getProducts().get(j).getService_name());
                                TextView tv_install_price = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_install_price);
                                tv_install_price.setText("￥" + shoppingCartGroups.get(i).getProducts().get(j).getService_price());
                                RelativeLayout rl_product = (RelativeLayout) layout_shoppingcat_child.findViewById(R.id.rl_product);
                                if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                    // For an available row, tapping the product area opens its
                                    // detail page with "id=<good_id>" as the url parameter.
                                    rl_product.setOnClickListener(new View.OnClickListener() {//商品名称    查看商品详情
                                        @Override
                                        public void onClick(View arg0) {
                                            MobclickAgent.onEvent(getActivity(), "shopping_cart_goods");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", "id=" + shoppingCartGroups.get(t).getProducts().get(k).getGood_id());
                                            bundle.putString("type", "product");
                                            isCanResume = true;
                                            gotoActivityWithData(getActivity(), ProductDetailActivity.class, bundle, false);
                                        }
                                    });
                                }
                                CheckBox cb_select_child = (CheckBox) layout_shoppingcat_child.findViewById(R.id.cb_select_child);
                                // After a user tap, re-derives the block box and then select-all.
                                // The block box is checked only when every row box in the block is
                                // checked, hidden ones included. setChecked on those boxes does
                                // not run their click listeners, so nothing cascades back down to
                                // the rows.
                                cb_select_child.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int d = 0;
                                        for (CheckBox tt : cb_select_child_child) {
                                            if (tt.isChecked()) {
                                                d++;
                                            }
                                        }
                                        if (d < cb_select_child_child.size()) {
                                            cb_select_group.setChecked(false);
                                        } else {
                                            cb_select_group.setChecked(true);
                                        }

                                        // The select-all decision sits inside the loop, so the
                                        // last pass wins: it ends checked only when the count
                                        // reaches the number of blocks. Example: with three blocks
                                        // of which two are checked, the final pass sees 2 < 3 and
                                        // clears select-all.
                                        int dp = 0;
                                        for (CheckBox cc : cb_select_groups) {
                                            if (cc.isChecked()) {
                                                dp++;
                                            }
                                            if (dp < cb_select_groups.size()) {
                                                cb_select.setChecked(false);
                                            } else {
                                                cb_select.setChecked(true);
                                            }
                                        }

                                    }
                                });
                                // Runs on every real state change, whether from a tap or from the
                                // block and select-all cascades. CompoundButton skips the call
                                // when the state is unchanged, so a row already checked is not
                                // counted twice. In edit-all this listener has no availability
                                // check, so unavailable rows also move the total, and the count is
                                // shown on btn_del.
                                cb_select_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            // Row amount is quantity × good_price plus the service
                                            // price, charged once for a time-counted service and
                                            // once per unit otherwise. Example: quantity 2, price
                                            // 50.00 and service 30.00 give 2×50+30 = 130 for a
                                            // time service, and 2×50+30×2 = 160 otherwise.
                                            // Products without a service carry "0.00" from
                                            // parsing, so only the goods part counts.
                                            item_num += Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
                                            if (shoppingCartGroups.get(t).getProducts().get(k).isTimeService()) {
                                                item_price += Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount()) * Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price()) + Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price());
                                            } else {
                                                item_price += Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount()) * Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price()) + Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price()) * Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
                                            }
                                            addTotalsPrice(item_price);
                                            selected++;
                                        } else {
                                            // Unchecking builds the negative of the same amount in
                                            // item_price, for example -160, and decTotalsPrice
                                            // adds it to the total.
                                            item_num -= Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
                                            if (shoppingCartGroups.get(t).getProducts().get(k).isTimeService()) {
                                                item_price -= Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount()) * Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price()) + Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price());
                                            } else {
                                                item_price -= Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount()) * Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price()) + Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price()) * Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
                                            }
                                            decTotalsPrice(item_price);
                                            selected--;
                                            if (selected < 0) {
                                                selected = 0;
                                            }
                                        }
                                        // The delete button shows the running count, for example a
                                        // count of 2 once two rows are checked.
                                        if (selected > 0) {
                                            btn_del.setText("删除(" + selected + ")");
                                        } else {
                                            btn_del.setText("删除");
                                        }
                                    }
                                });
                                // Each row's widgets are appended in row order, so index j in
                                // every per-block list matches getProducts().get(j).
                                layout_shoppingcat_child_child.add(layout_shoppingcat_child);
                                tv_product_content_child.add(tv_product_content);
                                tv_product_spec_child.add(tv_product_spec);
                                img_product_child.add(img_product);
                                tv_product_num_child.add(tv_product_num);
                                tv_product_price_child.add(tv_product_price);
                                rl_select_install_child.add(rl_select_install);
                                img_shop_child.add(img_shop);
                                rl_install_shop_child.add(rl_install_shop);
                                tv_install_shop_child.add(tv_install_shop);
                                tv_install_price_child.add(tv_install_price);
                                cb_select_child_child.add(cb_select_child);
                                rl_product_child.add(rl_product);
                                tv_install_num_child.add(tv_install_num);
                                tv_edits.add(tv_edit);
                                // One tv_edit and one tv_confirm entry is added per row, so these
                                // flat lists grow with the total number of rows rather than the
                                // number of blocks.
                                tv_confirms.add(tv_confirm);
                                layout_num_child.add(layout_num);
                                btn_dec_child.add(btn_dec);
                                tv_loose_child.add(tv_loose);
                                tv_discount_price_child.add(tv_discount_price);
                                et_num_child.add(et_num);
                                btn_add_child.add(btn_add);
                                tv_product_del_child.add(tv_product_del);
                                tv_shop_del_child.add(tv_shop_del);
                                tv_shop_update_child.add(tv_shop_update);
                                layout_product.addView(layout_shoppingcat_child);
                            }
                            // A tap on the block box pushes its state to every row box in the
                            // block, which fires the rows' check listeners and moves the total.
                            // Select-all is then re-derived with the same last-pass rule as the
                            // row listener.
                            cb_select_group.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (CheckBox cc : cb_select_child_group.get(t)) {
                                        cc.setChecked(cb_select_group.isChecked());
                                    }
                                    int d = 0;
                                    for (CheckBox cc : cb_select_groups) {
                                        if (cc.isChecked()) {
                                            d++;
                                        }
                                        if (d < cb_select_groups.size()) {
                                            cb_select.setChecked(false);
                                        } else {
                                            cb_select.setChecked(true);
                                        }
                                    }
                                }
                            });
                            // Per-block lists are appended after the block's rows are built, so
                            // the index t captured earlier equals this block's position in every
                            // list.
                            layout_shoppingcat_groups.add(layout_shoppingcat_group);
                            tv_shop_names.add(tv_shop_name);
                            cb_select_groups.add(cb_select_group);
                            layout_products.add(layout_product);

                            layout_shoppingcat_child_group.add(layout_shoppingcat_child_child);
                            tv_product_content_group.add(tv_product_content_child);
                            tv_product_spec_group.add(tv_product_spec_child);
                            img_product_group.add(img_product_child);
                            tv_product_num_group.add(tv_product_num_child);
                            tv_product_price_group.add(tv_product_price_child);
                            rl_select_install_group.add(rl_select_install_child);
                            rl_install_shop_group.add(rl_install_shop_child);
                            img_shop_group.add(img_shop_child);
                            tv_install_shop_group.add(tv_install_shop_child);
                            tv_install_price_group.add(tv_install_price_child);
                            cb_select_child_group.add(cb_select_child_child);
                            rl_product_group.add(rl_product_child);
                            layout_num_group.add(layout_num_child);
                            btn_dec_group.add(btn_dec_child);
                            et_num_group.add(et_num_child);
                            btn_add_group.add(btn_add_child);
                            tv_loose_group.add(tv_loose_child);
                            tv_discount_price_group.add(tv_discount_price_child);
                            tv_product_del_group.add(tv_product_del_child);
                            tv_install_num_group.add(tv_install_num_child);
                            tv_shop_del_group.add(tv_shop_del_child);
                            tv_shop_update_group.add(tv_shop_update_child);
                            // The block is attached only after all its rows and listeners are in
                            // place.
                            layout_shoppingcat.addView(layout_shoppingcat_group);
                        }
                    } else {
                        // Empty cart: the empty screen is shown, and the refresh button is tagged
                        // "1" so that it opens the home tab instead of reloading.
                        tv_right.setVisibility(View.GONE);
                        layout_error.setVisibility(View.VISIBLE);
                        layout_bottom.setVisibility(View.GONE);
                        layout_refresh.setVisibility(View.GONE);
                        img_error.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_shoppingcart_none));
                        tv_tip.setText("您的购物车空无一物" + "\n" + "去给您的爱车添加几件商品吧");
                        btn_refresh.setText("去逛逛");
                        btn_refresh.setTag("1");
                    }
                }
                break;
            case R.id.btn_confirm://选好了按钮
                // Checkout: a checked row is marked selected only if it is available, and all
                // other rows are marked not selected. The loops below can therefore rely on
                // isSelected alone.
                MobclickAgent.onEvent(getActivity(), "submit_billing");
                // rec_id and isToStore are reset so each checkout scan starts fresh, while
                // serviceProduct counts selected rows that still need a shop.
                rec_id = "";
                isToStore = true;
                int nums = 0;
                int serviceProduct = 0;
                for (int i = 0; i < cb_select_child_group.size(); i++) {
                    for (int j = 0; j < cb_select_child_group.get(i).size(); j++) {
                        if (cb_select_child_group.get(i).get(j).isChecked()) {
                            if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                shoppingCartGroups.get(i).getProducts().get(j).setSelected(true);
                                nums++;
                            } else {
                                shoppingCartGroups.get(i).getProducts().get(j).setSelected(false);
                            }
                        } else {
                            shoppingCartGroups.get(i).getProducts().get(j).setSelected(false);
                        }
                    }
                }
                // With at least one selectable row, rec_id is built from the selected rows and
                // to_store is worked out. Example: two selected rows that both have a service and
                // a chosen shop keep isToStore true, giving to_store "1". Any selected row without
                // a service sets it false. A row with a service but no shop counts in
                // serviceProduct, which also forces false after the loop and brings up the
                // warning.
                if (nums > 0) {
                    for (int i = 0; i < shoppingCartGroups.size(); i++) {
                        for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
                            if (shoppingCartGroups.get(i).getProducts().get(j).isSelected()) {
                                rec_id += shoppingCartGroups.get(i).getProducts().get(j).getRec_id() + "|";
                                if (!shoppingCartGroups.get(i).getProducts().get(j).isHasService()) {
                                    isToStore = false;
                                } else if (shoppingCartGroups.get(i).getProducts().get(j).isHasService() && !shoppingCartGroups.get(i).getProducts().get(j).isHasShop()) {
                                    serviceProduct++;
                                    isHasNoSelectService = true;
                                }
                            }
                        }
                    }
                    // Applied after the scan, so a row that lacks a shop turns off to_store even
                    // when every selected row has a service.
                    if (isToStore) {
                        if (serviceProduct > 0) {
                            isToStore = false;
                        } else {
                            isToStore = true;
                        }
                    }
                    if (isHasNoSelectService) {
                        // A separate dialog is built for this warning. Its callback goes straight
                        // to checkRec instead of the fragment's setStatus, and its dismiss
                        // listener clears isHasNoSelectService so the next checkout scan starts
                        // from false.
                        TipDialog mTipDialog = new TipDialog(getActivity(), Effectstype.Shake, true);
                        mTipDialog.setCallback(new TipDialog.TipCallback() {
                            @Override
                            public void setStatus(int num1, int num2, int num3) {
                                // rec_id still ends in '|' here, so the last character is dropped
                                // before sending; for example, "11|12|" becomes "11|12".
                                checkRec(rec_id.substring(0, rec_id.length() - 1));
                            }
                        });
                        mTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isHasNoSelectService = false;
                            }
                        });
                        mTipDialog.setRightText("继续");
                        mTipDialog.setStatus(0, "您当前的商品选择安装服务尚未选择安装门店，如继续提交订单将无法享受门店的安装服务", 0, 1);
                        mTipDialog.show();
                    } else {
                        // With no service left unchosen, the same-service check runs at once.
                        checkRec(rec_id.substring(0, rec_id.length() - 1));
                    }
                } else {
                    // Nothing available was checked, so the user is only prompted and no request
                    // is made.
                    ToastUtil.showToast(getActivity(), "请选择要结算的商品!");
                }
                break;
            case R.id.btn_refresh:
                // The tag says which screen the shared button belongs to. "1" on the empty-cart
                // screen switches MainActivity to its first tab; any other tag, "2" on the error
                // screen, reloads the cart. The casts require the fragment to be hosted by
                // MainActivity.
                if ("1".equals(btn_refresh.getTag().toString())) {//去逛逛按钮
                    MobclickAgent.onEvent(getActivity(), "shopping");
                    ((MainActivity) getActivity()).checkMenuItem(0);
                    ((MainActivity) getActivity()).mBut1.performClick();
                } else {//刷新看看按钮
                    // The loading indicator is shown first, because the fetch itself does not show
                    // one.
                    showLoading();
                    getShoppingCartData();
                }
                break;
            // Bulk delete in edit-all: every checked row counts, available or not, and their
            // rec_ids are joined with '|'. The shared dialog opens with action 2, which setStatus
            // turns into a single delShoppingCart call with the trailing '|' removed.
            case R.id.btn_del://删除按钮
                rec_id = "";
                int num = 0;
                for (int i = 0; i < cb_select_child_group.size(); i++) {
                    for (int j = 0; j < cb_select_child_group.get(i).size(); j++) {
                        if (cb_select_child_group.get(i).get(j).isChecked()) {
                            shoppingCartGroups.get(i).getProducts().get(j).setSelected(true);
                            num++;
                        } else {
                            shoppingCartGroups.get(i).getProducts().get(j).setSelected(false);
                        }
                    }
                }
                if (num > 0) {
                    for (int i = 0; i < shoppingCartGroups.size(); i++) {
                        for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
                            if (shoppingCartGroups.get(i).getProducts().get(j).isSelected()) {
                                rec_id += shoppingCartGroups.get(i).getProducts().get(j).getRec_id() + "|";
                            }
                        }
                    }
                    // Group and row arguments are 0 because action 2 ignores them and reads rec_id
                    // instead.
                    tipDialog.setStatus(0, "确定删除所选商品?", 0, 2);
                    tipDialog.show();
                } else {
                    ToastUtil.showToast(getActivity(), "请选择要删除的商品!");
                }
                break;
        }
    }

    /**
     * Asks the server whether the selected rec_ids share one install service. If
     * data.is_need_notice is true, message 8 shows a notice first, and confirming it leads to
     * message 7. Otherwise message 7 opens order confirmation at once. A JSON error shows the
     * network toast through message 0.
     */
    private void checkRec(String rec_ids) {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("rec_ids", rec_ids);
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "shopping/is_same_service", "POST", mHashMap, getActivity(), new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {
                        if (jsonObject.getJSONObject("data").getBoolean("is_need_notice")) {
                            sendToHandler(8, "");
                        } else {
                            sendToHandler(7, "");
                        }
                    } else if (jsonObject.getString("errcode").equals("106")) {
                        sendToHandler(106, jsonObject.getString("errmsg"));
                    } else {
                        sendToHandler(0, jsonObject.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendToHandler(0, "网络异常");
                }
            }
        });
    }

    /*** 加载数据*/
    public void getShoppingCartData() {
        if (isLoad) {
            isLoad = false;
            selected = 0;
            if (btn_confirm != null) {
                btn_confirm.setText("去结算");
            }
            totals_amount = 0;
            if (tv_total_price != null) {
                tv_total_price.setText("￥0.00");
            }
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            mHashMap.put("rec_ids", "");
            mHashMap.put("api_version", "1.550");
            HttpRequest.getInstance().request(Constant.server_url + "shoppingcart/goods", "POST", mHashMap, getActivity(), new AsyncListener() {
                @Override
                public void onException(Object exceptionInfo) {
                    // A network failure shows the error screen (message 4) and re-opens the isLoad
                    // guard.
                    sendToHandler(4, "网络异常");
                    isLoad = true;
                }

                @Override
                public void onComplete(String values) {
                    // Both lists are cleared as soon as any reply arrives, so a successful parse
                    // fully replaces the old cart.
                    shoppingCartGroups.clear();
                    cartGroups.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(values);
                        if (jsonObject.getString("errcode").equals("0")) {
                            // getString followed by new JSONArray accepts rec_list either as an
                            // array or as the array's JSON text. Each entry is one shop with its
                            // goods.
                            JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("rec_list"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ShoppingCartGroup shoppingCartGroup = new ShoppingCartGroup();
                                shoppingCartGroup.setShop_id(jsonArray.getJSONObject(i).getString("shop_id"));
                                shoppingCartGroup.setShop_name(jsonArray.getJSONObject(i).getString("shop_name"));
                                shoppingCartGroup.setEdit(false);
                                JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("goods"));
                                List<ShoppingCartChild> shoppingCartChilds = new ArrayList<ShoppingCartChild>();
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    ShoppingCartChild shoppingCartChild = new ShoppingCartChild();
                                    // The server's "available" flag becomes canBuy. It decides
                                    // whether a row can be checked out, edited or tapped through
                                    // to other screens.
                                    shoppingCartChild.setCanBuy(jsonArray2.getJSONObject(j).getBoolean("available"));
                                    shoppingCartChild.setOrigin_price(jsonArray2.getJSONObject(j).getString("origin_price"));
                                    shoppingCartChild.setDiscount_price(jsonArray2.getJSONObject(j).getString("discount_price"));
                                    shoppingCartChild.setGood_name(jsonArray2.getJSONObject(j).getString("good_name"));
                                    shoppingCartChild.setGood_amount(jsonArray2.getJSONObject(j).getString("good_amount"));
                                    shoppingCartChild.setGood_id(jsonArray2.getJSONObject(j).getString("good_id"));
                                    shoppingCartChild.setGood_img(jsonArray2.getJSONObject(j).getString("good_img"));
                                    shoppingCartChild.setGood_price(jsonArray2.getJSONObject(j).getString("good_price"));
                                    shoppingCartChild.setNeed_service(jsonArray2.getJSONObject(j).getString("need_service"));
                                    shoppingCartChild.setRec_id(jsonArray2.getJSONObject(j).getString("rec_id"));
                                    shoppingCartChild.setSstore_license_id(jsonArray2.getJSONObject(j).getString("sstore_license_id"));
                                    shoppingCartChild.setSpec_id(jsonArray2.getJSONObject(j).getString("spec_id"));
                                    // The service price defaults to "0.00" so the price math in
                                    // the check listeners can parse it for products without a
                                    // service.
                                    shoppingCartChild.setService_price("0.00");
                                    String spec = "";
                                    // spec entries are joined with '/' and the trailing '/' is
                                    // removed. For example, ["Red","XL"] gives "Red/XL", and an
                                    // empty array leaves "".
                                    JSONArray jsonArray3 = new JSONArray(jsonArray2.getJSONObject(j).getString("spec"));
                                    for (int k = 0; k < jsonArray3.length(); k++) {
                                        spec += jsonArray3.get(k).toString() + "/";
                                    }
                                    if (!TextUtils.isEmpty(spec))
                                        spec = spec.substring(0, spec.length() - 1);
                                    // Three cases come from need_service and service. "1" with an
                                    // empty service string means a service is needed but no shop
                                    // is chosen. "1" with a service object fills the service
                                    // fields and marks a shop as chosen. Anything else means no
                                    // service. can_edit, s_rec_id, timeService and the other
                                    // service fields are set only in the middle case.
                                    if ("1".equals(jsonArray2.getJSONObject(j).getString("need_service")) && "".equals(jsonArray2.getJSONObject(j).getString("service"))) {
                                        shoppingCartChild.setHasService(true);
                                        shoppingCartChild.setHasShop(false);
                                    } else if ("1".equals(jsonArray2.getJSONObject(j).getString("need_service")) && !"".equals(jsonArray2.getJSONObject(j).getString("service"))) {
                                        shoppingCartChild.setHasService(true);
                                        // count_time_service selects the pricing rule used by the
                                        // check listeners: the service is charged once when true
                                        // and once per unit when false.
                                        shoppingCartChild.setTimeService(jsonArray2.getJSONObject(j).getJSONObject("service").getBoolean("count_time_service"));
                                        shoppingCartChild.setService_id(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_id"));
                                        shoppingCartChild.setService_img(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_img"));
                                        shoppingCartChild.setService_name(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_name"));
                                        shoppingCartChild.setService_price(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_price"));
                                        shoppingCartChild.setService_seller_name(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_name"));
                                        shoppingCartChild.setService_seller_id(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_id"));
                                        shoppingCartChild.setService_seller_phone(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_phone"));
                                        shoppingCartChild.setRegion_id(jsonArray2.getJSONObject(j).getString("region_id"));
                                        shoppingCartChild.setService_seller_receiver_name(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_receiver_name"));
                                        shoppingCartChild.setSstore_address(jsonArray2.getJSONObject(j).getJSONObject("service").getString("sstore_address"));
                                        shoppingCartChild.setS_rec_id(jsonArray2.getJSONObject(j).getJSONObject("service").getString("rec_id"));
                                        shoppingCartChild.setService_num(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_num"));
                                        shoppingCartChild.setCan_edit(jsonArray2.getJSONObject(j).getJSONObject("service").getInt("can_edit"));
                                        shoppingCartChild.setHasShop(true);
                                    } else {
                                        shoppingCartChild.setHasService(false);
                                        shoppingCartChild.setHasShop(false);
                                    }
                                    shoppingCartChild.setSpec(spec);
                                    shoppingCartChilds.add(shoppingCartChild);
                                }
                                shoppingCartGroup.setProducts(shoppingCartChilds);
                                shoppingCartGroups.add(shoppingCartGroup);
                            }
                            // Moves products with a chosen install shop out of multi-product shops
                            // into single-product groups with the same shop id and name. The size
                            // check is read on every pass, so a shop always keeps at least one
                            // product, and j-- revisits the slot that the removal shifted.
                            // Example: A (shop), B (none), C (shop) ends as [B], with A and C
                            // split off; [A, C] with both having shops keeps C and splits off A.
                            for (int i = 0; i < shoppingCartGroups.size(); i++) {
                                for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
                                    if (shoppingCartGroups.get(i).getProducts().size() > 1) {
                                        if (shoppingCartGroups.get(i).getProducts().get(j).isHasShop()) {
                                            ShoppingCartGroup cartGroup = new ShoppingCartGroup();
                                            cartGroup.setShop_id(shoppingCartGroups.get(i).getShop_id());
                                            cartGroup.setShop_name(shoppingCartGroups.get(i).getShop_name());
                                            List<ShoppingCartChild> childs = new ArrayList<ShoppingCartChild>();
                                            childs.add(shoppingCartGroups.get(i).getProducts().get(j));
                                            cartGroup.setProducts(childs);
                                            cartGroups.add(cartGroup);
                                            shoppingCartGroups.get(i).getProducts().remove(j);
                                            j--;
                                        }
                                    }
                                }
                            }
                            // Drops groups that arrived with an empty goods list; the split above
                            // never leaves a group empty.
                            for (int i = 0; i < shoppingCartGroups.size(); i++) {
                                if (shoppingCartGroups.get(i).getProducts().size() == 0) {
                                    shoppingCartGroups.remove(i);
                                }
                            }

                            // Split-off groups go after all original shops, so their rows appear
                            // at the end of the list.
                            if (cartGroups.size() > 0) {
                                for (int i = 0; i < cartGroups.size(); i++) {
                                    shoppingCartGroups.add(cartGroups.get(i));
                                }
                            }
                            // isLoad is set back in every outcome so that the next pull-down or
                            // resume can fetch again.
                            sendToHandler(1, "");
                            isLoad = true;
                        } else if (jsonObject.getString("errcode").equals("106")) {
                            // A fetch's errcode 106 is posted as 107. The handler treats 106 and
                            // 107 alike, opening LoginActivity for result with request code 3.
                            sendToHandler(107, jsonObject.getString("errmsg"));
                            isLoad = true;
                        } else {
                            // Any other errcode shows the error screen, the same as a network
                            // failure.
                            sendToHandler(4, jsonObject.getString("errmsg"));
                            isLoad = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendToHandler(4, "解析异常");
                        isLoad = true;
                    }
                }
            });
        }
    }

    /*** 发送消息到消息队列*/
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Central switch for results: 0 shows a toast and ends the refresh; 1 rebuilds the normal
     * list; 4 shows the error screen; 5 shows loading; 6 reloads after a change; 7 opens order
     * confirmation; 8 shows the same-service notice; 106 and 107 open login. Messages are handled
     * one at a time, in the order they were sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Empty texts are not shown, but loading and the pull-down header are still
                    // ended.
                    if (!"".equals(msg.obj.toString())) {
                        ToastUtil.showToast(getActivity(), msg.obj.toString());
                    }
                    hideLoading();
                    if (layout_refresh != null) {
                        layout_refresh.onHeaderRefreshComplete();
                        layout_refresh.onFooterRefreshComplete();
                    }
                    break;
                case 4:
                    // Failed fetch: the list and bottom bar are hidden and the error screen is
                    // shown. The "2" tag makes the shared button reload instead of switching tabs.
                    hideLoading();
                    layout_error.setVisibility(View.VISIBLE);
                    layout_bottom.setVisibility(View.GONE);
                    layout_refresh.setVisibility(View.GONE);
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    img_error.setImageResource(R.drawable.error);
                    tv_tip.setText("当前无网络连接，请检查网络连接");
                    btn_refresh.setText("刷新看看");
                    btn_refresh.setTag("2");
                    break;
                case 1://请求成功 刷新购物车列表
                    ((MainActivity) getActivity()).setCartNums();//刷新购物车数量
                    // Normal-view rebuild from the model: it resets select-all, the title text and
                    // unCanBuyNumGroup, shows checkout and the total, hides btn_del, and clears
                    // and refills every widget list. It leaves totals_amount and selected alone,
                    // because getShoppingCartData zeroed them before the fetch that led here.
                    hideLoading();
                    // Any exception during the rebuild is caught at the end and ignored, which
                    // leaves the list as built up to that point.
                    try {
                        // Clearing select-all does not cascade, since cb_select has only a click
                        // listener, and the row boxes are rebuilt unchecked anyway.
                        cb_select.setChecked(false);
                        layout_refresh.onHeaderRefreshComplete();
                        layout_refresh.onFooterRefreshComplete();
                        layout_error.setVisibility(View.GONE);
                        tv_right.setText("编辑全部");
                        unCanBuyNumGroup = 0;
                        btn_del.setVisibility(View.GONE);
                        tv_right.setVisibility(View.VISIBLE);
                        layout_bottom.setVisibility(View.VISIBLE);
                        layout_refresh.setVisibility(View.VISIBLE);
                        btn_confirm.setVisibility(View.VISIBLE);
                        layout_total.setVisibility(View.VISIBLE);
                        layout_shoppingcat.removeAllViews();
                        layout_shoppingcat_groups.clear();
                        tv_shop_names.clear();
                        layout_products.clear();
                        cb_select_groups.clear();
                        tv_edits.clear();
                        tv_confirms.clear();
                        layout_shoppingcat_child_group.clear();
                        tv_product_content_group.clear();
                        tv_product_spec_group.clear();
                        img_product_group.clear();
                        tv_product_num_group.clear();
                        tv_product_price_group.clear();
                        rl_select_install_group.clear();
                        rl_install_shop_group.clear();
                        img_shop_group.clear();
                        tv_install_shop_group.clear();
                        tv_install_price_group.clear();
                        cb_select_child_group.clear();
                        rl_product_group.clear();
                        layout_num_group.clear();
                        btn_dec_group.clear();
                        btn_add_group.clear();
                        et_num_group.clear();
                        tv_install_num_group.clear();
                        tv_product_del_group.clear();
                        tv_shop_del_group.clear();
                        tv_shop_update_group.clear();
                        tv_loose_group.clear();
                        tv_discount_price_group.clear();

                        // Same block/row structure as the edit-all build, but rows start in view
                        // mode, and per-block edit links plus the stash restore bring back any
                        // single-shop editing.
                        if (shoppingCartGroups.size() > 0) {
                            tv_right.setVisibility(View.VISIBLE);
                            for (int i = 0; i < shoppingCartGroups.size(); i++) {
                                final int t = i;
                                LinearLayout layout_shoppingcat_group = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_shoppingcart_group, null, false);
                                TextView tv_shop_name = (TextView) layout_shoppingcat_group.findViewById(R.id.tv_shop_name);
                                tv_shop_name.setText(shoppingCartGroups.get(i).getShop_name());
                                final TextView tv_edit = (TextView) layout_shoppingcat_group.findViewById(R.id.tv_edit);
                                final TextView tv_confirm = (TextView) layout_shoppingcat_group.findViewById(R.id.tv_confirm);
                                // Single-shop edit: the block is flagged and
                                // getShoppingcartData(false) stashes the quantities of every block
                                // now in edit mode. The title toggle is hidden and the block
                                // header swaps to tv_confirm. Each row of this block is then
                                // switched to edit controls in place, without a rebuild.
                                tv_edit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        MobclickAgent.onEvent(getActivity(), "shopping_cart_edit");
                                        shoppingCartGroups.get(t).setEdit(true);
                                        getShoppingcartData(false);
                                        tv_right.setVisibility(View.GONE);
                                        tv_edit.setVisibility(View.GONE);
                                        tv_confirm.setVisibility(View.VISIBLE);

                                        for (int j = 0; j < shoppingCartGroups.get(t).getProducts().size(); j++) {
                                            tv_product_num_group.get(t).get(j).setVisibility(View.GONE);
                                            tv_install_num_group.get(t).get(j).setVisibility(View.GONE);
                                            tv_product_del_group.get(t).get(j).setVisibility(View.VISIBLE);
                                            tv_shop_del_group.get(t).get(j).setVisibility(View.VISIBLE);
                                            tv_install_price_group.get(t).get(j).setVisibility(View.GONE);
                                            cb_select_child_group.get(t).get(j).setVisibility(View.VISIBLE);
                                            cb_select_groups.get(t).setVisibility(View.VISIBLE);
                                            tv_discount_price_group.get(t).get(j).setVisibility(View.GONE);
                                            // Available rows get the quantity box and the
                                            // shop-change link. Unavailable rows keep price, spec,
                                            // the origin price and the sold-out label, and lose
                                            // the shop link.
                                            if (shoppingCartGroups.get(t).getProducts().get(j).isCanBuy()) {
                                                layout_num_group.get(t).get(j).setVisibility(View.VISIBLE);
                                                tv_product_price_group.get(t).get(j).setVisibility(View.GONE);
                                                tv_product_spec_group.get(t).get(j).setVisibility(View.GONE);
                                                tv_discount_price_group.get(t).get(j).setVisibility(View.GONE);
                                                tv_loose_group.get(t).get(j).setVisibility(View.GONE);
                                                tv_shop_update_group.get(t).get(j).setVisibility(View.VISIBLE);
                                            } else {
                                                layout_num_group.get(t).get(j).setVisibility(View.GONE);
                                                tv_product_price_group.get(t).get(j).setVisibility(View.VISIBLE);
                                                tv_product_spec_group.get(t).get(j).setVisibility(View.VISIBLE);
                                                tv_discount_price_group.get(t).get(j).setVisibility(View.VISIBLE);
                                                tv_loose_group.get(t).get(j).setVisibility(View.VISIBLE);
                                                tv_shop_update_group.get(t).get(j).setVisibility(View.GONE);
                                            }

                                            // A can_edit value of 0 removes both the shop-change
                                            // and shop-delete links, overriding the choice made
                                            // above.
                                            if (shoppingCartGroups.get(t).getProducts().get(j).getCan_edit() == 0) {
                                                tv_shop_update_group.get(t).get(j).setVisibility(View.GONE);
                                                tv_shop_del_group.get(t).get(j).setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                });

                                // Finishing single-shop edit: the block's flag is cleared so its
                                // rows join the save, and stashed quantities are dropped. The save
                                // then restashes any other block still in edit mode, and the
                                // rebuild after it restores them.
                                tv_confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        shoppingCartGroups.get(t).setEdit(false);
                                        editLists.clear();
                                        changeShoppingCart();
                                    }
                                });

                                CheckBox cb_select_group = (CheckBox) layout_shoppingcat_group.findViewById(R.id.cb_select_group);
                                LinearLayout layout_product = (LinearLayout) layout_shoppingcat_group.findViewById(R.id.layout_product);

                                RelativeLayout rl_shop = (RelativeLayout) layout_shoppingcat_group.findViewById(R.id.rl_shop);
                                rl_shop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        MobclickAgent.onEvent(getActivity(), "shopping_cart_mall");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("shopId", shoppingCartGroups.get(t).getShop_id());
                                        isCanResume = true;
                                        gotoActivityWithData(getActivity(), ShopDetailActivity.class, bundle, false);
                                    }
                                });
                                final List<LinearLayout> layout_shoppingcat_child_child = new ArrayList<LinearLayout>();
                                final List<TextView> tv_product_content_child = new ArrayList<TextView>();
                                final List<TextView> tv_product_spec_child = new ArrayList<TextView>();
                                final List<ImageView> img_product_child = new ArrayList<ImageView>();
                                final List<TextView> tv_product_num_child = new ArrayList<TextView>();
                                final List<TextView> tv_product_price_child = new ArrayList<TextView>();
                                final List<RelativeLayout> rl_select_install_child = new ArrayList<RelativeLayout>();
                                final List<RelativeLayout> rl_install_shop_child = new ArrayList<RelativeLayout>();
                                final List<ImageView> img_shop_child = new ArrayList<ImageView>();
                                final List<TextView> tv_install_shop_child = new ArrayList<TextView>();
                                final List<TextView> tv_install_price_child = new ArrayList<TextView>();
                                final List<RelativeLayout> rl_product_child = new ArrayList<RelativeLayout>();
                                final List<LinearLayout> layout_num_child = new ArrayList<LinearLayout>();
                                final List<Button> btn_dec_child = new ArrayList<Button>();
                                final List<Button> btn_add_child = new ArrayList<Button>();
                                final List<EditText> et_num_child = new ArrayList<EditText>();
                                final List<TextView> tv_product_del_child = new ArrayList<TextView>();
                                final List<TextView> tv_shop_del_child = new ArrayList<TextView>();
                                final List<TextView> tv_shop_update_child = new ArrayList<TextView>();
                                final List<TextView> tv_loose_child = new ArrayList<TextView>();
                                final List<TextView> tv_discount_price_child = new ArrayList<TextView>();
                                final List<TextView> tv_install_num_child = new ArrayList<TextView>();
                                final List<CheckBox> cb_select_child_child = new ArrayList<CheckBox>();
                                // Counts this block's unavailable rows. If the count equals the
                                // row count, the block box is hidden and the block adds to
                                // unCanBuyNumGroup.
                                int unCanBuyNum = 0;
                                if (shoppingCartGroups.get(i).getProducts().size() > 0) {
                                    for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
                                        final int k = j;
                                        LinearLayout layout_shoppingcat_child = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_shoppingcart_child, null, false);
                                        TextView tv_product_content = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_product_content);
                                        tv_product_content.setText(shoppingCartGroups.get(i).getProducts().get(j).getGood_name());
                                        TextView tv_product_spec = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_product_spec);
                                        String spec = shoppingCartGroups.get(i).getProducts().get(j).getSpec();
                                        if (!TextUtils.isEmpty(spec))
                                            tv_product_spec.setText("规格:" + spec);
                                        ImageView img_product = (ImageView) layout_shoppingcat_child.findViewById(R.id.img_product);
                                        BridevioImageLoader.getLoaer(getActivity()).displayImage(shoppingCartGroups.get(i).getProducts().get(j).getGood_img(), img_product);
                                        TextView tv_product_num = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_product_num);
                                        // The ×count label is visible in view mode and is hidden
                                        // when the row switches to edit controls.
                                        tv_product_num.setText("×" + shoppingCartGroups.get(i).getProducts().get(j).getGood_amount());
                                        TextView tv_product_price = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_product_price);
                                        final TextView tv_loose = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_loose);
                                        final TextView tv_discount_price = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_origin_goods_price);
                                        final TextView tv_install_num = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_install_num);
                                        final TextView tv_product_del = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_product_del);
                                        tv_install_num.setText("×" + shoppingCartGroups.get(i).getProducts().get(j).getService_num());

                                        tv_product_price.setText("￥" + shoppingCartGroups.get(i).getProducts().get(j).getGood_price());
                                        // When the server sent a discount price, the origin price
                                        // is shown next to good_price with a strike-through;
                                        // otherwise that label is hidden.
                                        if (!TextUtils.isEmpty(shoppingCartGroups.get(i).getProducts().get(j).getDiscount_price())) {
                                            tv_discount_price.getPaint().setFlags(tv_discount_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                            tv_discount_price.setVisibility(View.VISIBLE);
                                            tv_discount_price.setText("￥" + shoppingCartGroups.get(i).getProducts().get(j).getOrigin_price());
                                        } else {
                                            tv_discount_price.setVisibility(View.GONE);
                                        }

                                        LinearLayout layout_num = (LinearLayout) layout_shoppingcat_child.findViewById(R.id.layout_num);
                                        final Button btn_dec = (Button) layout_shoppingcat_child.findViewById(R.id.btn_dec);
                                        final EditText et_num = (EditText) layout_shoppingcat_child.findViewById(R.id.et_num);
                                        // The box is filled even in view mode, so switching a
                                        // block to edit shows the saved quantity unless the stash
                                        // restore below replaces it.
                                        et_num.setText(shoppingCartGroups.get(i).getProducts().get(j).getGood_amount());
                                        et_num.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                                                if (isNumeric(cs.toString())) {
                                                    if ("0".equals(cs.toString().substring(0, 1))) {
                                                        et_num.setText("");
                                                    }
                                                } else {
                                                    ToastUtil.showToast(getActivity(), "请输入正确的商品数量");
                                                }

                                            }

                                            @Override
                                            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                                                          int arg3) {
                                            }

                                            @Override
                                            public void afterTextChanged(Editable arg0) {

                                            }

                                        });
                                        btn_dec.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                int num = getInputNum(et_num);
                                                if (num > 1) {
                                                    num--;
                                                    et_num.setText(num + "");
                                                }
                                            }
                                        });
                                        Button btn_add = (Button) layout_shoppingcat_child.findViewById(R.id.btn_add);

                                        btn_add.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                int num = getInputNum(et_num);
                                                num++;
                                                et_num.setText(num + "");
                                            }
                                        });
                                        tv_product_del.setOnClickListener(new View.OnClickListener() {//删除购物车商品
                                            @Override
                                            public void onClick(View arg0) {
                                                MobclickAgent.onEvent(getActivity(), "shopping_cart_edit_delete");
                                                shoppingCartGroups.get(t).getProducts().get(k).setSelected(true);
                                                isDelProduct = true;
                                                tipDialog.setStatus(t, "确定删除该商品吗?", k, 0);
                                                tipDialog.show();
                                            }
                                        });
                                        TextView tv_shop_del = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_shop_del);
                                        tv_shop_del.setOnClickListener(new View.OnClickListener() {//删除安装店商品
                                            @Override
                                            public void onClick(View arg0) {
                                                MobclickAgent.onEvent(getActivity(), "shopping_cart_edit_delete_store");
                                                isDelProduct = false;
                                                tipDialog.setStatus(t, "确定删除该安装店吗?", k, 0);
                                                tipDialog.show();
                                            }
                                        });

                                        final TextView tv_shop_update = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_shop_update);
                                        if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                            tv_shop_update.setOnClickListener(new View.OnClickListener() {//更换安装点按钮
                                                @Override
                                                public void onClick(View arg0) {
                                                    MobclickAgent.onEvent(getActivity(), "shopping_cart_choose_store");
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("license_id", shoppingCartGroups.get(t).getProducts().get(k).getSstore_license_id());
                                                    bundle.putString("spec_id", shoppingCartGroups.get(t).getProducts().get(k).getSpec_id());
                                                    bundle.putString("rec_id", shoppingCartGroups.get(t).getProducts().get(k).getRec_id());
                                                    bundle.putString("quantity", shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
                                                    bundle.putString("store_id", shoppingCartGroups.get(t).getShop_id());
                                                    bundle.putString("type", "shoppingcart");
                                                    bundle.putString("position", t + "");
                                                    bundle.putString("pos", k + "");
                                                    isCanResume = true;
                                                    gotoActivityWithData(getActivity(), InstallShopListActivity.class, bundle, false);
                                                }
                                            });
                                        }

                                        final RelativeLayout rl_select_install = (RelativeLayout) layout_shoppingcat_child.findViewById(R.id.rl_select_install);
                                        if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                            rl_select_install.setOnClickListener(new View.OnClickListener() {//选择安装店
                                                @Override
                                                public void onClick(View arg0) {

                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("license_id", shoppingCartGroups.get(t).getProducts().get(k).getSstore_license_id());
                                                    bundle.putString("spec_id", shoppingCartGroups.get(t).getProducts().get(k).getSpec_id());
                                                    bundle.putString("rec_id", shoppingCartGroups.get(t).getProducts().get(k).getRec_id());
                                                    bundle.putString("quantity", shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
                                                    bundle.putString("store_id", shoppingCartGroups.get(t).getShop_id());
                                                    bundle.putString("type", "shoppingcart");
                                                    bundle.putString("position", t + "");
                                                    bundle.putString("pos", k + "");
                                                    isCanResume = true;
                                                    gotoActivityWithData(getActivity(), InstallShopListActivity.class, bundle, false);
                                                }
                                            });
                                        }

                                        // 恢复单店编辑中的商品状态
                                        for (int s = 0; s < editLists.size(); s++) {
                                            EditItem mEdit = editLists.get(s);
                                            // A stash entry matches only when shop id, good id and
                                            // rec id are all equal, since split-off groups share
                                            // their shop's id. A match switches the row and its
                                            // block header to edit controls, puts the typed number
                                            // back, and marks the block as editing so the
                                            // block-level pass further down also applies.
                                            if (mEdit.getShop_id().equals(shoppingCartGroups.get(t).getShop_id()) && mEdit.getGood_id().equals(shoppingCartGroups.get(i).getProducts().get(j).getGood_id()) && mEdit.getRec_id().equals(shoppingCartGroups.get(i).getProducts().get(j).getRec_id())) {
                                                layout_num.setVisibility(View.VISIBLE);
                                                tv_product_del.setVisibility(View.VISIBLE);
                                                tv_product_num.setVisibility(View.GONE);
                                                tv_install_num.setVisibility(View.GONE);
                                                tv_product_price.setVisibility(View.GONE);
                                                tv_discount_price.setVisibility(View.GONE);
                                                tv_edit.setVisibility(View.GONE);
                                                tv_confirm.setVisibility(View.VISIBLE);
                                                et_num.setText(mEdit.getNum() + "");
                                                shoppingCartGroups.get(t).setEdit(true);
                                                // The title toggle is hidden while any block is in
                                                // single-shop edit mode.
                                                tv_right.setVisibility(View.GONE);
                                            }
                                        }

                                        // The same can_edit rule as in the tap handler: a value of
                                        // 0 hides the shop-change and shop-delete links.
                                        if (shoppingCartGroups.get(t).getProducts().get(k).getCan_edit() == 0) {
                                            tv_shop_update.setVisibility(View.GONE);
                                            tv_shop_del.setVisibility(View.GONE);
                                        }

                                        if (shoppingCartGroups.get(i).getProducts().get(j).isHasService() && !shoppingCartGroups.get(i).getProducts().get(j).isHasShop()) {
                                            rl_select_install.setVisibility(View.VISIBLE);
                                        } else {
                                            rl_select_install.setVisibility(View.GONE);
                                        }

                                        RelativeLayout rl_install_shop = (RelativeLayout) layout_shoppingcat_child.findViewById(R.id.rl_install_shop);
                                        if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                            rl_install_shop.setOnClickListener(new View.OnClickListener() {//商品安装店    查看安装店详情
                                                @Override
                                                public void onClick(View arg0) {
                                                    Bundle bundle = new Bundle();
                                                    isCanResume = true;
                                                    bundle.putString("shopId", shoppingCartGroups.get(t).getProducts().get(k).getService_seller_id());
                                                    gotoActivityWithData(getActivity(), InstallShopDetailActivity.class, bundle, false);
                                                }
                                            });
                                        }

                                        ImageView img_shop = (ImageView) layout_shoppingcat_child.findViewById(R.id.img_shop);
                                        if (shoppingCartGroups.get(i).getProducts().get(j).isHasShop()) {
                                            rl_install_shop.setVisibility(View.VISIBLE);
                                        } else {
                                            rl_install_shop.setVisibility(View.GONE);
                                        }

                                        TextView tv_install_shop = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_install_shop);
                                        String strShopName = shoppingCartGroups.get(i).getProducts().get(j).getService_seller_name();
                                        String strServer = "由" + strShopName + "提供" + shoppingCartGroups.get(i).getProducts().get(j).getService_name();
                                        // Colours the shop name inside "由<name>提供<service>"; the
                                        // span from index 1 to name length + 1 covers exactly the
                                        // name. Example: name "ABC" with service "Fit" gives
                                        // "由ABC提供Fit", with a name span of [1, 4) and a tail span
                                        // of [4, 9). A null name leaves the text view as inflated.
                                        if (strShopName != null) {
                                            SpannableStringBuilder builder = new SpannableStringBuilder(strServer);
                                            ForegroundColorSpan fcYellow = new ForegroundColorSpan(getResources().getColor(R.color.sandybrown));
                                            ForegroundColorSpan fcBlack = new ForegroundColorSpan(getResources().getColor(R.color.text_hui));
                                            builder.setSpan(fcBlack, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            builder.setSpan(fcYellow, 1, strShopName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            builder.setSpan(fcBlack, strShopName.length() + 1, strServer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            tv_install_shop.setText(builder);
                                        }

                                        TextView tv_install_price = (TextView) layout_shoppingcat_child.findViewById(R.id.tv_install_price);
                                        // The service price is shown in view mode and hidden when
                                        // the block switches to edit.
                                        tv_install_price.setText("￥" + shoppingCartGroups.get(i).getProducts().get(j).getService_price());


                                        RelativeLayout rl_product = (RelativeLayout) layout_shoppingcat_child.findViewById(R.id.rl_product);
                                        if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                            rl_product.setOnClickListener(new View.OnClickListener() {//商品名称    查看商品详情
                                                @Override
                                                public void onClick(View arg0) {
                                                    MobclickAgent.onEvent(getActivity(), "shopping_cart_goods");
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("url", "id=" + shoppingCartGroups.get(t).getProducts().get(k).getGood_id());
                                                    bundle.putString("type", "product");
                                                    isCanResume = true;
                                                    gotoActivityWithData(getActivity(), ProductDetailActivity.class, bundle, false);
                                                }
                                            });
                                        }

                                        CheckBox cb_select_child = (CheckBox) layout_shoppingcat_child.findViewById(R.id.cb_select_child);
                                        // Unavailable rows get the sold-out label and no visible
                                        // row box. Their box stays in the lists while hidden, so
                                        // block and select-all taps can still tick it, but the
                                        // check listener below ignores unavailable rows.
                                        if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                            tv_loose.setVisibility(View.GONE);
                                        } else {
                                            unCanBuyNum++;
                                            tv_loose.setVisibility(View.VISIBLE);
                                            cb_select_child.setVisibility(View.GONE);
                                        }
                                        cb_select_child.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                int d = 0;
                                                for (CheckBox tt : cb_select_child_child) {
                                                    if (tt.isChecked()) {
                                                        d++;
                                                    }
                                                }
                                                if (d < cb_select_child_child.size()) {
                                                    cb_select_group.setChecked(false);
                                                } else {
                                                    cb_select_group.setChecked(true);
                                                }

                                                int dp = 0;
                                                for (CheckBox cc : cb_select_groups) {
                                                    if (cc.isChecked()) {
                                                        dp++;
                                                    }
                                                    if (dp < cb_select_groups.size()) {
                                                        cb_select.setChecked(false);
                                                    } else {
                                                        cb_select.setChecked(true);
                                                    }
                                                }
                                            }
                                        });
                                        // Normal-mode amount listener: only available rows change
                                        // item_num, the total and selected, using the same per-row
                                        // amount as in edit-all. The count is shown on
                                        // btn_confirm.
                                        cb_select_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView,
                                                                         boolean isChecked) {
                                                if (isChecked) {
                                                    if (shoppingCartGroups.get(t).getProducts().get(k).isCanBuy()) {
                                                        item_num += Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
                                                        if (shoppingCartGroups.get(t).getProducts().get(k).isTimeService()) {
                                                            item_price += Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount()) * Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price()) + Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price());
                                                        } else {
                                                            item_price += Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount()) * Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price()) + Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price()) * Integer.valueOf(shoppingCartGroups.get(t).getProducts().get
                                                                    (k).getGood_amount());
                                                        }
                                                        addTotalsPrice(item_price);
                                                        selected++;
                                                    }
                                                } else {
                                                    if (shoppingCartGroups.get(t).getProducts().get(k).isCanBuy()) {
                                                        item_num -= Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
                                                        if (shoppingCartGroups.get(t).getProducts().get(k).isTimeService()) {
                                                            item_price -= Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount()) * Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price()) + Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price());
                                                        } else {
                                                            item_price -= Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount()) * Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price()) + Double.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price()) * Integer.valueOf(shoppingCartGroups.get(t).getProducts().get
                                                                    (k).getGood_amount());
                                                        }
                                                        decTotalsPrice(item_price);
                                                        selected--;
                                                        if (selected < 0) {
                                                            selected = 0;
                                                        }
                                                    }
                                                }
                                                if (selected > 0) {
                                                    btn_confirm.setText("去结算(" + selected + ")");
                                                } else {
                                                    btn_confirm.setText("去结算");
                                                }
                                            }
                                        });
                                        layout_shoppingcat_child_child.add(layout_shoppingcat_child);
                                        tv_product_content_child.add(tv_product_content);
                                        tv_product_spec_child.add(tv_product_spec);
                                        img_product_child.add(img_product);
                                        tv_product_num_child.add(tv_product_num);
                                        tv_product_price_child.add(tv_product_price);
                                        rl_select_install_child.add(rl_select_install);
                                        img_shop_child.add(img_shop);
                                        rl_install_shop_child.add(rl_install_shop);
                                        tv_install_shop_child.add(tv_install_shop);
                                        tv_install_price_child.add(tv_install_price);
                                        cb_select_child_child.add(cb_select_child);
                                        rl_product_child.add(rl_product);
                                        tv_loose_child.add(tv_loose);
                                        tv_discount_price_child.add(tv_discount_price);
                                        tv_edits.add(tv_edit);
                                        tv_install_num_child.add(tv_install_num);
                                        tv_confirms.add(tv_confirm);
                                        layout_num_child.add(layout_num);
                                        btn_dec_child.add(btn_dec);
                                        et_num_child.add(et_num);
                                        btn_add_child.add(btn_add);
                                        tv_product_del_child.add(tv_product_del);
                                        tv_shop_del_child.add(tv_shop_del);
                                        tv_shop_update_child.add(tv_shop_update);
                                        layout_product.addView(layout_shoppingcat_child);
                                    }
                                }
                                // Decided after the row loop, once unCanBuyNum is final, so a
                                // block made only of unavailable rows has no block box.
                                if (unCanBuyNum == shoppingCartGroups.get(i).getProducts().size()) {
                                    cb_select_group.setVisibility(View.GONE);
                                    unCanBuyNumGroup++;
                                } else {
                                    cb_select_group.setVisibility(View.VISIBLE);
                                }
                                // Same block-box cascade and last-pass select-all rule as in the
                                // edit-all build.
                                cb_select_group.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (CheckBox cc : cb_select_child_group.get(t)) {
                                            cc.setChecked(cb_select_group.isChecked());
                                        }

                                        int d = 0;
                                        for (CheckBox cc : cb_select_groups) {
                                            if (cc.isChecked()) {
                                                d++;
                                            }
                                            if (d < cb_select_groups.size()) {
                                                cb_select.setChecked(false);
                                            } else {
                                                cb_select.setChecked(true);
                                            }
                                        }
                                    }
                                });

                                layout_shoppingcat_groups.add(layout_shoppingcat_group);
                                tv_shop_names.add(tv_shop_name);
                                cb_select_groups.add(cb_select_group);
                                layout_products.add(layout_product);

                                layout_shoppingcat_child_group.add(layout_shoppingcat_child_child);
                                tv_product_content_group.add(tv_product_content_child);
                                tv_product_spec_group.add(tv_product_spec_child);
                                img_product_group.add(img_product_child);
                                tv_product_num_group.add(tv_product_num_child);
                                tv_product_price_group.add(tv_product_price_child);
                                rl_select_install_group.add(rl_select_install_child);
                                rl_install_shop_group.add(rl_install_shop_child);
                                img_shop_group.add(img_shop_child);
                                tv_install_shop_group.add(tv_install_shop_child);
                                tv_install_price_group.add(tv_install_price_child);
                                cb_select_child_group.add(cb_select_child_child);
                                rl_product_group.add(rl_product_child);
                                layout_num_group.add(layout_num_child);
                                btn_dec_group.add(btn_dec_child);
                                et_num_group.add(et_num_child);
                                btn_add_group.add(btn_add_child);
                                tv_product_del_group.add(tv_product_del_child);
                                tv_shop_del_group.add(tv_shop_del_child);
                                tv_loose_group.add(tv_loose_child);
                                tv_discount_price_group.add(tv_discount_price_child);
                                tv_shop_update_group.add(tv_shop_update_child);
                                tv_install_num_group.add(tv_install_num_child);

                                // Blocks in edit mode get edit controls on every row. The stash
                                // restore above sets the flag inside the row loop, so this check
                                // sees it during the same pass.
                                if (shoppingCartGroups.get(i).isEdit()) {
                                    tv_edit.setVisibility(View.GONE);
                                    tv_confirm.setVisibility(View.VISIBLE);

                                    for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
                                        tv_product_spec_group.get(i).get(j).setVisibility(View.GONE);
                                        tv_product_price_group.get(i).get(j).setVisibility(View.GONE);
                                        tv_product_num_group.get(i).get(j).setVisibility(View.GONE);
                                        layout_num_group.get(i).get(j).setVisibility(View.VISIBLE);
                                        tv_product_del_group.get(i).get(j).setVisibility(View.VISIBLE);
                                        tv_shop_del_group.get(i).get(j).setVisibility(View.VISIBLE);
                                        tv_shop_update_group.get(i).get(j).setVisibility(View.VISIBLE);
                                        tv_install_price_group.get(i).get(j).setVisibility(View.GONE);

                                        if (shoppingCartGroups.get(t).getProducts().get(j).getCan_edit() == 0) {
                                            tv_shop_del_group.get(i).get(j).setVisibility(View.GONE);
                                            tv_shop_update_group.get(i).get(j).setVisibility(View.GONE);
                                        }
                                    }
                                }

                                // Checked once per block, so the value after the last block
                                // decides. Example: with two blocks that are both fully
                                // unavailable, the first pass sees 1 ≠ 2 and the second sees 2 =
                                // 2, which hides the select-all row.
                                if (unCanBuyNumGroup == shoppingCartGroups.size()) {
                                    layout_cb.setVisibility(View.GONE);
                                } else {
                                    layout_cb.setVisibility(View.VISIBLE);
                                }

                                // The block is attached only after its edit state has been
                                // applied, so it is added in its final form.
                                layout_shoppingcat.addView(layout_shoppingcat_group);
                            }
                        } else {
                            // Empty after parsing: the empty-cart screen is shown, and the "1" tag
                            // makes the shared button switch to the home tab.
                            tv_right.setVisibility(View.GONE);
                            layout_error.setVisibility(View.VISIBLE);
                            layout_bottom.setVisibility(View.GONE);
                            layout_refresh.setVisibility(View.GONE);
                            img_error.setImageResource(R.drawable.icon_shoppingcart_none);
                            tv_tip.setText("您的购物车空无一物" + "\n" + "去给您的爱车添加几件商品吧~");
                            btn_refresh.setText("去逛逛");
                            btn_refresh.setTag("1");
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 6://编辑购物车后刷新页面
                    // Select-all is cleared without cascading before the reload fetch.
                    cb_select.setChecked(false);
                    getShoppingCartData();
                    break;
                case 7:
                    // Opening order confirmation. The bundle takes rec_id minus its trailing '|'
                    // before rec_id is cleared. totals_amount and selected are zeroed before the
                    // boxes are unchecked, so the listeners' subtractions hit the 0 floor and the
                    // total stays at ￥0.00.
                    hideLoading();
                    Bundle bundle = new Bundle();
                    bundle.putString("rec_id", rec_id.substring(0, rec_id.length() - 1));
                    if (isToStore) {
                        bundle.putString("to_store", "1");
                    } else {
                        bundle.putString("to_store", "0");
                    }
                    cb_select.setChecked(false);
                    btn_confirm.setText("去结算");
                    btn_del.setText("删除");
                    totals_amount = 0;
                    selected = 0;
                    tv_total_price.setText("￥0.00");
                    isCanResume = true;
                    // cb_select was cleared just above, so each block box is set unchecked too.
                    // Unchecking the row boxes fires their listeners, which the floors keep at
                    // zero.
                    for (int i = 0; i < cb_select_groups.size(); i++) {
                        cb_select_groups.get(i).setChecked(cb_select.isChecked());
                        for (CheckBox c : cb_select_child_group.get(i)) {
                            c.setChecked(false);
                        }
                    }
                    rec_id = "";
                    cb_select.setChecked(false);
                    isToStore = true;
                    gotoActivityWithData(getActivity(), ConfirmOrderActivity.class, bundle, false);
                    break;
                case 8:
                    // The same-service notice uses the shared dialog with action 1, which
                    // setStatus turns back into message 7.
                    hideLoading();
                    tipDialog.setStatus(0, "您所选购的商品属同一安装服务，您可选择门店代收，是否继续提交订单?", 0, 1);
                    tipDialog.show();
                    break;
                // Login is opened for result with request code 3, both from a failed save or
                // delete (106) and from a failed fetch (107).
                case 106:
                    gotoActivityForResult(getActivity(), LoginActivity.class, 3, false);
                    break;
                case 107:
                    gotoActivityForResult(getActivity(), LoginActivity.class, 3, false);
                    break;
                // Posted by onResume so that the loading indicator shows while the reload runs.
                case 5:
                    showLoading();
                    break;
            }
        }
    };

    /**
     * @Description: 组装更新购物车数据
     */
    private String getShoppingcartData(boolean type) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < shoppingCartGroups.size(); i++) {
                if (type) {
                    if (!shoppingCartGroups.get(i).isEdit()) {
                        for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
                            if (shoppingCartGroups.get(i).getProducts().get(j).isCanBuy()) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("rec_id", shoppingCartGroups.get(i).getProducts().get(j).getRec_id());
                                jsonObject.put("s_rec_id", shoppingCartGroups.get(i).getProducts().get(j).getS_rec_id());
                                // An empty box is sent as quantity "1", matching getInputNum.
                                if ("".equals(et_num_group.get(i).get(j).getText().toString())) {
                                    jsonObject.put("quantity", "1");
                                } else {
                                    jsonObject.put("quantity", et_num_group.get(i).get(j).getText().toString());
                                }
                                jsonObject.put("service_type", "0");
                                jsonObject.put("sstore_id", shoppingCartGroups.get(i).getProducts().get(j).getService_seller_id());
                                // service_quantity is the raw box text, so an empty box sends ""
                                // here while quantity sends "1".
                                jsonObject.put("service_quantity", et_num_group.get(i).get(j).getText().toString());
                                // to_sstore follows whether a shop is chosen for the row's
                                // service.
                                if (shoppingCartGroups.get(i).getProducts().get(j).isHasShop()) {
                                    jsonObject.put("to_sstore", "1");
                                } else {
                                    jsonObject.put("to_sstore", "0");
                                }
                                jsonArray.put(jsonObject);
                            }
                        }
                    } else {
                        // Rows of a block being edited are stashed with their current box value
                        // instead of being sent, so the block's unsaved numbers survive the
                        // reload.
                        for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
                            editLists.add(new EditItem(shoppingCartGroups.get(i).getShop_id(), shoppingCartGroups.get(i).getProducts().get(j).getGood_id(), getInputNum(et_num_group.get(i).get(j)), shoppingCartGroups.get(i).getProducts().get(j).getRec_id()));
                        }
                    }
                } else {
                    if (shoppingCartGroups.get(i).isEdit()) {
                        for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
                            editLists.add(new EditItem(shoppingCartGroups.get(i).getShop_id(), shoppingCartGroups.get(i).getProducts().get(j).getGood_id(), getInputNum(et_num_group.get(i).get(j)), shoppingCartGroups.get(i).getProducts().get(j).getRec_id()));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException from put is printed and whatever entries were added so far are returned.
        return jsonArray.toString();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        layout_refresh.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        getShoppingCartData();
    }

    /**
     * Confirm callback of the shared tipDialog, where num3 picks the action. 0 deletes one row
     * (num1 = block, num2 = row) by rec_id or s_rec_id depending on isDelProduct. 1 proceeds to
     * order confirmation. 2 deletes the '|'-joined rec_id built by btn_del.
     */
    @Override
    public void setStatus(int num1, int num2, int num3) {
        if (num3 == 0) {
            if (isDelProduct) {
                delShoppingCart(shoppingCartGroups.get(num1).getProducts().get(num2).getRec_id());
            } else {
                delShoppingCart(shoppingCartGroups.get(num1).getProducts().get(num2).getS_rec_id());
            }
        } else if (num3 == 1) {
            sendToHandler(7, "");
        } else if (num3 == 2) {
            // rec_id ends in '|', so its last character is cut. btn_del opens this dialog only
            // after adding at least one id, so the string is never empty here.
            delShoppingCart(rec_id.substring(0, rec_id.length() - 1));
        }
    }

    /**
     * Set before opening any product, shop, install-shop or order screen, so that onResume
     * reloads. It is only ever set to true, so after the first such navigation every resume
     * reloads.
     */
    boolean isCanResume = false;
    boolean isCanUpdateUI = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isCanResume) {
            sendToHandler(5, "");
            getShoppingCartData();
        }
        MobclickAgent.onEvent(getActivity(), "shopping_cart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
    }
}
