/*
 * Shows one tab of the user's order list, chosen by the "order_type" argument, and runs the order
 * actions that OrderListAdapter calls back for: pay, cancel, delete, confirm receipt or install,
 * refund, appraise and delay receipt. Each server request reports back through sendToHandler with
 * a numeric 'what' code, and handleMessage then stops the spinner, shows a toast, reloads page 1
 * or opens a screen. State shared across these paths is the datas list, page/pageCount, orderType
 * and isNeedLoadData, which makes onResume reload the list after the user returns from a screen
 * this fragment opened. The first load starts in initData when this tab is the one MyOrderActivity
 * shows first, or otherwise from setUserVisibleHint once the view exists. Confirmations go through
 * one TipDialog, whose status code comes back into setStatus to start the matching request.
 */
package com.bridevio.imall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopDetailActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.activity.my.InstallOrderAppraiseActivity;
import com.bridevio.imall.activity.my.InstallOrderDetailActivity;
import com.bridevio.imall.activity.my.InstallOrderEvaluationActvity;
import com.bridevio.imall.activity.my.LogisticsCheckActivity;
import com.bridevio.imall.activity.my.MyOrderActivity;
import com.bridevio.imall.activity.my.MyOrderAppraiseActivity;
import com.bridevio.imall.activity.my.MyOrderDetailActivity;
import com.bridevio.imall.activity.my.OrderEvaluationActivity;
import com.bridevio.imall.activity.my.RefundActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmSuccessActivity;
import com.bridevio.imall.adapter.OrderListAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.OrderAppraise;
import com.bridevio.imall.bean.OrderList;
import com.bridevio.imall.bean.OrderProduct;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement OnTabRedNumListener, which onCreate checks, and
 * onActivityResult looks up a ViewPager with id view_pager in that activity.
 */
public class OrderListFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener, OrderListAdapter.MyOrderCallBack, TipDialog.TipCallback {

    /**
     * Parses get_order_list responses into OrderList, and in the getShop* helpers turns a
     * product's fc_service value back into JSON so it can be parsed again as FcService.
     */
    private Gson gson;

    TextView tv_all;
    TextView tv_obligation;
    TextView tv_delivery;
    TextView tv_receipt;
    TextView tv_appraise;
    TextView tv_return;

    TextView tv_all_line;
    TextView tv_obligation_line;
    TextView tv_delivery_line;
    TextView tv_receipt_line;
    TextView tv_appraise_line;
    TextView tv_return_line;

    RelativeLayout layout_all;
    RelativeLayout layout_obligation;
    RelativeLayout layout_delivery;
    RelativeLayout layout_receipt;
    RelativeLayout layout_appraise;
    RelativeLayout layout_return;


    ListView lv_order;
    PullToRefreshView layout_refresh;

    Button btn_back;
    TextView tv_title;

    /**
     * Null until the first successful load that returns at least one order. initData sets it back
     * to null so that a recreated view gets a new adapter.
     */
    private OrderListAdapter mAdapter;
    /**
     * Orders currently listed. Page-1 loads clear it and footer loads append to it, and every
     * position passed in by the adapter callbacks indexes into it. After the adapter is first
     * given the list through update(datas), later changes are announced only with
     * notifyDataSetChanged.
     */
    private List<OrderList.DataEntity.OrderListEntity> datas;
    List<OrderProduct> productChild;


    /**
     * 1-based page number sent as page_no. Each full reload sets it back to 1, onFooterRefresh
     * increases it, and a failed append takes it back down by one.
     */
    int page = 1;
    /**
     * Page count from the last successful response. onFooterRefresh stops asking for more once
     * page reaches it.
     */
    int pageCount = 1;

    /**
     * Filter sent to the server as "type", set by initData from indexOrderType. When it is
     * "wait_for_service", item and shop clicks go to the install screens.
     */
    private String orderType = "";
    /**
     * Filled from get_refund_info's data.refund_id and put on the refund intent when handler case
     * 6 opens RefundActivity.
     */
    private String refundId = "";// 退款Id
    /**
     * Prepared by refund() and consumed once by handler case 6, which sets it back to null after
     * using it.
     */
    private Intent refundIntent;// 待打开的退款页面

    private boolean isAll = true;//全部状态
    /**
     * Set before leaving for a screen whose result may change orders, or when login is required.
     * onResume then reloads page 1, and a successful load clears it.
     */
    private boolean isNeedLoadData = false;

    /**
     * Value from the "order_type" argument. initData maps 1 to 6 onto a filter; any other value
     * leaves orderType as "".
     */
    int indexOrderType = 0;

    /**
     * Reused by checkLogistics and toServiceOrderDetail; each call replaces it with a new Bundle.
     */
    private Bundle bundle;

    LinearLayout layout_top;

    LinearLayout layout_none;


    /**
     * One dialog is shared by every confirmation. confirmDelivery may install a do-nothing
     * callback, so each other caller sets the callback back to this before show().
     */
    TipDialog tipDialog;

    /**
     * Status codes passed to TipDialog.setStatus with the order position; the dialog hands them
     * back to setStatus(), which picks the request to send.
     */
    private static final int STATE_FOR_DIALOG_CANCEL_ORDER = 1;
    private static final int STATE_FOR_DIALOG_DEL_ORDER = 2;
    private static final int STATE_FOR_DIALOG_CONFIRM_DELIVERY = 3;// 确认收货
    private static final int STATE_FOR_DIALOG_DELAY_RECEIVE = 4;// 延迟收货

    /**
     * Becomes true once onCreateView has built the views. Until then onVisible does nothing, so
     * early setUserVisibleHint calls are ignored.
     */
    private boolean isPrepared = false;

    /**
     * Becomes true after the first successful list load. From then on, each time the tab becomes
     * visible it refreshes page 1 instead of making the first load.
     */
    private boolean isLoaded = false;


    SwingBottomInAnimationAdapter bottomInAnimationAdapter;


    /**
     * What code for a successful delay-receipt request. It differs from every other code used here
     * (0–9, 12 and 106).
     */
    private final int REQUEST_DELAY_RECEIVE_SUCCESS = 21;// 延迟收货成功

    /**
     * 实例化OrderListFragment，并设定相关的参数
     *
     * @param type 订单类型
     */
    public static OrderListFragment newInstance(int type) {
        // The type is read back in onCreate into indexOrderType, where 1 to 6 select the tab
        // filter in initData.
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt("order_type", type);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built through newInstance; otherwise getArguments()
        // returns null.
        indexOrderType = getArguments().getInt("order_type");

        gson = new Gson();
        // Checks the host early and fails with ClassCastException, so callBack is set by the time
        // handler case 9 calls updateTabNum.
        if (getActivity() instanceof OnTabRedNumListener) {
            callBack = (OnTabRedNumListener) getActivity();
        } else {
            throw new ClassCastException(
                    "Hosting Activity must implement OnTabRedNumListener");
        }
    }

    /**
     * A Handler made with no Looper argument runs on the Looper of the thread that creates the
     * fragment. All list and view changes requested from network callbacks therefore run here, in
     * the order they were posted.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs for every code, so each result ends the spinner. Codes that reload call
            // showLoading again right after.
            hideLoading();
            switch (msg.what) {
                // msg.obj is either the server's errmsg or a local text such as "网络异常". Both
                // refresh indicators are stopped because either a pull-down or a pull-up may be
                // waiting.
                case 0:// 请求错误。
                    ToastUtil.showToast(getActivity(), msg.obj.toString());
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    break;
                case 1:// 加载数据成功
                    isLoaded = true;
                    isNeedLoadData = false;
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    // With no orders the empty view replaces the list. An existing adapter is
                    // still notified, because datas was cleared before this message was sent.
                    if (datas.size() > 0) {
                        layout_none.setVisibility(View.GONE);
                        lv_order.setVisibility(View.VISIBLE);
                        if (null != mAdapter) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A result can arrive after the fragment has left its activity. In
                            // that case no adapter is built, and the next successful load tries
                            // again.
                            if (null != getActivity()) {
                                // The adapter gets the orderType in force at creation. Later loads
                                // on this fragment only notify it and do not pass a new type.
                                mAdapter = new OrderListAdapter(getActivity(), orderType, OrderListFragment.this);
                                mAdapter.setLayoutInflater(getActivity().getLayoutInflater());
                                mAdapter.update(datas);
                                lv_order.setAdapter(mAdapter);
                            }
                        }

                    } else {
                        layout_none.setVisibility(View.VISIBLE);
                        lv_order.setVisibility(View.GONE);
                        if (null != mAdapter) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // Refreshes the per-status order counts after each load. Its success posts
                    // code 9, which asks the host to redraw tab badges.
                    getUserinfo();
                    break;

                case 2:
                    // 确认收货成功
                    ToastUtil.showToast(getActivity(), "已确认收货");
                    // msg.obj holds the position string sent by confirmDeliveryNow. The appraise
                    // screen opens for the order at that index in the current datas.
                    appraise(Integer.parseInt(msg.obj.toString()));// 去评价
                    getUserinfo();
                    break;
                case 3:
                    // 确认安装
                    ToastUtil.showToast(getActivity(), msg.obj.toString());
                    // Codes 3, 4 and 5 come from the three install actions and all do the same
                    // thing: toast, then reload from page 1.
                    showLoading();
                    page = 1;
                    getOrderList(0, orderType, page);
                    getUserinfo();
                    break;
                case 4:
                    // 确认到店安装
                    ToastUtil.showToast(getActivity(), msg.obj.toString());
                    showLoading();
                    page = 1;
                    getOrderList(0, orderType, page);
                    getUserinfo();
                    break;
                case 5:
                    // 取消安装
                    ToastUtil.showToast(getActivity(), msg.obj.toString());
                    showLoading();
                    page = 1;
                    getOrderList(0, orderType, page);
                    getUserinfo();
                    break;
                case 6:

                    // refund() prepares refundIntent with product desc, price and rec_id before
                    // calling getRefundInfo. If it is absent, a bare RefundActivity intent with
                    // empty desc and price is used instead.
                    Intent intent = new Intent(getActivity(), RefundActivity.class);
                    if (null != refundIntent) {
                        intent = refundIntent;
                        refundIntent = null;
                    } else {
                        intent.putExtra("returnDesc", "");
                        intent.putExtra("refundPrice", "");
                    }
                    // Both branches end up with the refund_id just fetched and the order id at the
                    // posted position, replacing any values refund() put on the intent earlier.
                    intent.putExtra("refund_id", refundId);
                    intent.putExtra("order_id", datas.get(Integer.valueOf(msg.obj.toString())).getOrder_id());
                    // Request code 1: when this screen returns, onActivityResult marks the list
                    // for reload.
                    startActivityForResult(intent, 1);
                    getUserinfo();

                    break;

                case 7:
                    // 取消订单成功
                    ToastUtil.showToast(getActivity(), msg.obj.toString());
                    // hideLoading already ran at the top of handleMessage; showing it again covers
                    // the page-1 reload that follows.
                    hideLoading();
                    showLoading();
                    page = 1;
                    getUserinfo();
                    getOrderList(0, orderType, page);
                    break;
                case 8:
                    ToastUtil.showToast(getActivity(), msg.obj.toString());
                    hideLoading();
                    showLoading();
                    page = 1;
                    getUserinfo();
                    getOrderList(0, orderType, page);
                    break;
                case 9:

                    // 更新小角标
                    callBack.updateTabNum();
                    break;
                case 12:

                    // 删除订单成功
                    ToastUtil.showToast(getActivity(), msg.obj.toString());
                    hideLoading();
                    showLoading();
                    page = 1;
                    getOrderList(0, orderType, page);
                    getUserinfo();
                    break;

                case REQUEST_DELAY_RECEIVE_SUCCESS:

                    // 延迟收货成功
                    hideLoading();
                    // Only a toast; the list is not reloaded.
                    ToastUtil.showToast(getActivity(), msg.obj.toString());

                    break;

                case 106:

                    // Login expired or missing: mark for reload and open LoginActivity. When this
                    // fragment resumes with a stored token, onResume fetches page 1.
                    isNeedLoadData = true;

                    Intent intent2 = new Intent();
                    intent2.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent2);
                    break;
            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent. initData may start a load at once, before
        // isPrepared is set.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_order_list, null);
        initView(view);
        initData();
        // Set after initData, so a load started by initData is the first one when this tab opens
        // first.
        isPrepared = true;
        return view;

    }

    private void initView(View view) {
        layout_none = view.findViewById(R.id.layout_none);

        layout_refresh = view.findViewById(R.id.layout_refresh);

        lv_order = view.findViewById(R.id.lv_order);
        lv_order.setOnItemClickListener(this);
        // This fragment handles both pull directions: header reloads page 1, footer appends the
        // next page.
        layout_refresh.setOnHeaderRefreshListener(this);
        layout_refresh.setOnFooterRefreshListener(this);
    }


    private void initData() {

        // A new list and a null adapter, so the next successful load builds an adapter for this
        // view.
        datas = new ArrayList<OrderList.DataEntity.OrderListEntity>();
        mAdapter = null;

        tipDialog = new TipDialog(getActivity(), Effectstype.Shake, true);
        tipDialog.setCallback(this);
        // The tab's place in MyOrderActivity is indexOrderType minus one. For example, 3 gives
        // "wait_for_delivery" and loads at once only if MyOrderActivity.fragmentType is 2; other
        // tabs wait for setUserVisibleHint. The analytics event fires for every tab created,
        // whether it loads or not.
        switch (indexOrderType) {
            case 1:
                orderType = "all";
                if (MyOrderActivity.fragmentType == 0) {
                    showLoading();
                    getOrderList(0, orderType, page);
                    Log.e("getOrderList", "全部");
                }
                MobclickAgent.onEvent(getActivity(), "all");
                break;
            case 2:
                orderType = "wait_for_payment";
                if (MyOrderActivity.fragmentType == 1) {
                    showLoading();
                    getOrderList(0, orderType, page);
                    Log.e("getOrderList", "待付款");
                }
                MobclickAgent.onEvent(getActivity(), "wait_pay");
                break;
            case 3:
                orderType = "wait_for_delivery";
                if (MyOrderActivity.fragmentType == 2) {
                    showLoading();
                    getOrderList(0, orderType, page);
                    Log.e("getOrderList", "待发货");
                }
                MobclickAgent.onEvent(getActivity(), "wait_send");
                break;
            case 4:
                orderType = "wait_for_receive";
                if (MyOrderActivity.fragmentType == 3) {
                    showLoading();
                    getOrderList(0, orderType, page);
                    Log.e("getOrderList", "待收货");
                }
                MobclickAgent.onEvent(getActivity(), "wait_Confirm");
                break;
            case 5:
                orderType = "wait_for_service";
                if (MyOrderActivity.fragmentType == 4) {
                    showLoading();
                    getOrderList(0, orderType, page);
                    Log.e("getOrderList", "待安装");
                }
                MobclickAgent.onEvent(getActivity(), "wait_Install");
                break;
            case 6:
                orderType = "wait_for_comment";
                if (MyOrderActivity.fragmentType == 5) {
                    showLoading();
                    getOrderList(0, orderType, page);
                    Log.e("getOrderList", "待评价");
                }
                MobclickAgent.onEvent(getActivity(), "wait_Rate");
                break;
        }
    }

    @Override
    public void onResume() {

        // Reloads only when flagged and when the stored token differs from the empty string, so
        // after a cancelled login the flag stays set for the next resume.
        if (isNeedLoadData) {
            if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
                page = 1;
                showLoading();
                getOrderList(0, orderType, page);
                isNeedLoadData = false;
            }
        }
        super.onResume();
    }

    // 获取订单列表
    private void getOrderList(final int type, String orderType, int page) {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        mHashMap.put("type", orderType);
        mHashMap.put("page_no", page);
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/get_order_list", "POST", mHashMap, getActivity(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                // A failed append takes the counter back, so the next pull-up asks for the same
                // page again. Failed page-1 loads leave page at 1.
                if (type == 1) {
                    OrderListFragment.this.page--;
                }
                sendToHandler(0, "网络异常");

            }

            @Override
            public void onComplete(String values) {
                try {
                    // errcode 0 is success and 106 means login is needed; any other code shows
                    // errmsg. Any exception while parsing or reading the data, including a missing
                    // data object, shows "解析异常".
                    OrderList orderList = gson.fromJson(values, OrderList.class);
                    if (orderList.getErrcode() == 0) {
                        // The list is cleared only once a page-1 answer has arrived, so the old
                        // orders stay visible while the request is pending.
                        if (type == 0) {
                            datas.clear();
                        }

                        datas.addAll(orderList.getData().getOrder_list());
                        pageCount = orderList.getData().getPage_count();
                        sendToHandler(1, "");
                    } else if (orderList.getErrcode() == 106) {
                        sendToHandler(106, orderList.getErrmsg());
                    } else {
                        sendToHandler(0, orderList.getErrmsg());
                    }
                } catch (Exception e) {
                    System.out.println("------" + e);
                    sendToHandler(0, "解析异常");
                }

            }
        });
    }

    public void sendToHandler(int what, String msg) {
        // obtainMessage takes a message from the handler's pool. obj is always a String here, and
        // some cases parse it back to a position.
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    // 切换到待发货并刷新列表
    private void delivery() {
        tv_all.setTextColor(getResources().getColor(R.color.black));
        tv_obligation.setTextColor(getResources().getColor(R.color.black));
        tv_delivery.setTextColor(getResources().getColor(R.color.red));
        tv_receipt.setTextColor(getResources().getColor(R.color.black));
        tv_appraise.setTextColor(getResources().getColor(R.color.black));
        tv_return.setTextColor(getResources().getColor(R.color.black));

        tv_all_line.setBackgroundColor(getResources().getColor(R.color.white));
        tv_obligation_line.setBackgroundColor(getResources().getColor(R.color.white));
        tv_delivery_line.setBackgroundColor(getResources().getColor(R.color.red));
        tv_receipt_line.setBackgroundColor(getResources().getColor(R.color.white));
        tv_appraise_line.setBackgroundColor(getResources().getColor(R.color.white));
        tv_return_line.setBackgroundColor(getResources().getColor(R.color.white));

        layout_all.setClickable(true);
        layout_obligation.setClickable(true);
        layout_delivery.setClickable(false);
        layout_receipt.setClickable(true);
        layout_appraise.setClickable(true);
        layout_return.setClickable(true);

        orderType = "wait_for_delivery";
        isAll = false;
        showLoading();
        page = 1;
        getOrderList(0, orderType, page);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // No showLoading here, because the pull-down header already shows progress.
        page = 1;
        getOrderList(0, orderType, page);

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // At the last page nothing is requested and the footer is closed right away. For example,
        // with page 2 and pageCount 2, a pull-up only completes.
        if (page < pageCount) {
            page++;
            getOrderList(1, orderType, page);

        } else {
            layout_refresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Set before leaving, so onResume reloads the list when the detail screen closes.
        isNeedLoadData = true;
        // Service orders, and every order in the "wait_for_service" tab, open the install detail
        // screen. All others open the normal detail screen, which also gets the current tab
        // filter.
        if ("service".equals(datas.get(position).getOrder_type()) || "wait_for_service".equals(orderType)) {
            Bundle bundle = new Bundle();
            bundle.putString("order_id", datas.get(position).getOrder_id());
            bundle.putString("order_sn", datas.get(position).getOrder_sn());
            gotoActivityWithDataForResult(getActivity(), InstallOrderDetailActivity.class, bundle, 1, false);
        } else {
            MobclickAgent.onEvent(getActivity(), "ciew_orders");
            Bundle bundle = new Bundle();
            bundle.putString("order_id", datas.get(position).getOrder_id());
            bundle.putString("order_sn", datas.get(position).getOrder_sn());
            bundle.putString("orderType", orderType);
            gotoActivityWithDataForResult(getActivity(), MyOrderDetailActivity.class, bundle, 1, false);
        }
    }

    // 获取商城子订单id
    private String getShopOrderId(int position) {
        String order_id = "";
        // Reads the first product only, so the order must have at least one product. An fc_service
        // that serializes to an empty JSON string or an empty array means there is no sub-order,
        // and "" is returned.
        String fc_json = gson.toJson(datas.get(position).getProducts().get(0).getFc_service());

        if (!"\"\"".equals(fc_json) && !"[]".equals(fc_json)) {
            OrderList.DataEntity.OrderListEntity.ProductsEntity.FcService bean = gson.fromJson(fc_json, OrderList.DataEntity.OrderListEntity.ProductsEntity.FcService.class);

            order_id = bean.getOrder_id();
        }


        return order_id;
    }

    // 获取商城子订单sn
    private String getShopOrderSn(int position) {
        String order_sn = "";
        // Same test and parsing as getShopOrderId, returning the sub-order's order_sn instead.
        String fc_json = gson.toJson(datas.get(position).getProducts().get(0).getFc_service());
        if (!"\"\"".equals(fc_json) && !"[]".equals(fc_json)) {
            OrderList.DataEntity.OrderListEntity.ProductsEntity.FcService bean = gson.fromJson(fc_json, OrderList.DataEntity.OrderListEntity.ProductsEntity.FcService.class);
            order_sn = bean.getOrder_sn();
        }

        return order_sn;
    }

    // 获取服务店铺Id
    private String getServiceShopId(int position) {
        String service_shop_id = "";
        String fc_json = gson.toJson(datas.get(position).getProducts().get(0).getFc_service());

        if (!"\"\"".equals(fc_json) && !"[]".equals(fc_json)) {
            OrderList.DataEntity.OrderListEntity.ProductsEntity.FcService bean = gson.fromJson(fc_json, OrderList.DataEntity.OrderListEntity.ProductsEntity.FcService.class);

            service_shop_id = bean.getStore_id();
        }


        return service_shop_id;
    }


    @Override
    public void appraise(int position) {// 去评价
        // Service orders open the install appraise screen without asking for a result.
        if ("service".equals(datas.get(position).getOrder_type())) {
            isNeedLoadData = true;
            Bundle bundle = new Bundle();
            bundle.putString("orderId", datas.get(position).getOrder_id());
            gotoActivityWithData(getActivity(), InstallOrderAppraiseActivity.class, bundle, false);
        } else {

            Bundle bundle = new Bundle();
            bundle.putString("orderId", datas.get(position).getOrder_id());
            ArrayList<OrderAppraise> appraises = new ArrayList<>();
            // Only products whose refund_code is "0", "20" or "99" (case-insensitive) can be
            // appraised. For example, codes "0", "10" and "99" give two entries, each starting at
            // rating "3".
            for (int i = 0; i < datas.get(position).getProducts().size(); i++) {
                OrderAppraise appraise = new OrderAppraise();
                if (datas.get(position).getProducts().get(i).getRefund_code().equalsIgnoreCase("0") || datas.get(position).getProducts().get(i).getRefund_code().equalsIgnoreCase("20") || datas.get(position).getProducts().get(i).getRefund_code().equalsIgnoreCase("99")) {
                    appraise.setDesc(datas.get(position).getProducts().get(i).getProduct_desc());
                    appraise.setImage(datas.get(position).getProducts().get(i).getProduct_img());
                    appraise.setPrice(datas.get(position).getProducts().get(i).getProduct_price());
                    appraise.setProduct_id(datas.get(position).getProducts().get(i).getRec_id());
                    appraise.setAppraise("3");
                    appraises.add(appraise);

                    // Remembers which order to drop from datas when MyOrderAppraiseActivity
                    // returns result 3. It is updated only if at least one product qualified.
                    index = position;
                }

            }
            isNeedLoadData = true;
            bundle.putSerializable("appraises", appraises);
            // Request code 2 pairs with the requestCode == 2 && resultCode == 3 branch of
            // onActivityResult.
            gotoActivityWithDataForResult(getActivity(), MyOrderAppraiseActivity.class, bundle, 2, false);
        }
    }

    @Override
    public void pay(int position) {
        // 判断是否有子订单
        Bundle bundle = new Bundle();
        // With a sub-order both orders are paid together. For example, order "100" with sub-order
        // "200" sends order_id "100|200" and order_sn "A,B" from the sns "A" and "B".
        if (!TextUtils.isEmpty(getShopOrderId(position))) {
            bundle.putString("order_id", datas.get(position).getOrder_id() + "|" + getShopOrderId(position));
            bundle.putString("order_sn", datas.get(position).getOrder_sn() + "," + getShopOrderSn(position));

        } else {
            bundle.putString("order_id", datas.get(position).getOrder_id());
            bundle.putString("order_sn", datas.get(position).getOrder_sn());
        }

        bundle.putString("total_price", datas.get(position).getOrder_total());
        // Request code 1; result 12 from this screen moves the host's pager to the 待发货 tab in
        // onActivityResult.
        gotoActivityWithDataForResult(getActivity(), ConfirmSuccessActivity.class, bundle, 1, false);

    }


    @Override
    public void confirmDelivery(int position) {
        // While a refund is open, the dialog shows only its right button and gets a callback that
        // does nothing. That callback stays in place until a later confirmation sets this fragment
        // back.
        if (datas.get(position).getIs_refund_ing().equals("1")) {
            tipDialog.setStatus(0, "您还有未结束的退款申请，暂不支持确认收货。", 0, 0);
            tipDialog.setRightText("知道了");
            tipDialog.setHideCancel(true);
            tipDialog.setCallback(new TipDialog.TipCallback() {
                @Override
                public void setStatus(int status, int position, int request_delay_receive_count) {
                }
            });
            tipDialog.show();

        } else {
            // Status 3 comes back through setStatus as confirmDeliveryNow(position) once the user
            // accepts.
            tipDialog.setStatus(STATE_FOR_DIALOG_CONFIRM_DELIVERY, "确认收货前，请验收确认商品无问题。", position, 0);
            tipDialog.setCallback(this);
            tipDialog.show();
        }

    }

    @Override
    public void confirmInstall(int position) {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        mHashMap.put("order_id", datas.get(position).getOrder_id());
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/install_confirm", "POST", mHashMap, getActivity(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {// 如果验证通过
                        sendToHandler(3, "已确认安装");
                    } else if (jsonObject.getString("errcode").equals("106")) {// 登录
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

    @Override
    public void confirmStoreInstall(int position) {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        mHashMap.put("order_id", datas.get(position).getOrder_id());
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/user_in_store_confirm", "POST", mHashMap, getActivity(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {// 如果验证通过
                        sendToHandler(4, "已确认到店安装");
                    } else if (jsonObject.getString("errcode").equals("106")) {// 登录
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

    @Override
    public void cancelStoreInstall(int position) {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        mHashMap.put("order_id", datas.get(position).getOrder_id());
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/user_in_store_cancel", "POST", mHashMap, getActivity(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {// 如果验证通过
                        sendToHandler(5, "已取消到店安装");
                    } else if (jsonObject.getString("errcode").equals("106")) {// 登录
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
     * Stores the order's refund_id in refundId and posts code 6 with the position. Handler case 6
     * then opens RefundActivity with it.
     */
    private void getRefundInfo(final int position) {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        mHashMap.put("order_id", datas.get(position).getOrder_id());
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/get_refund_info", "POST", mHashMap, getActivity(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {// 如果验证通过
                        refundId = jsonObject.getJSONObject("data").getString("refund_id");

                        sendToHandler(6, position + "");
                    } else if (jsonObject.getString("errcode").equals("106")) {// 登录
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

    @Override
    public void checkLogistics(int position) {
        // The express_sn extra is taken from the order's delivery_id.
        bundle = new Bundle();
        bundle.putString("order_id", datas.get(position).getOrder_id());
        bundle.putString("express_sn", datas.get(position).getDelivery_id());
        bundle.putString("delivery_type", datas.get(position).getDelivery_type());
        bundle.putString("express_company", datas.get(position).getExpress_company());
        bundle.putString("express_code", datas.get(position).getExpress_code());
        gotoActivityWithData(getActivity(), LogisticsCheckActivity.class, bundle, false);
    }

    /**
     * Prepares the refund screen for one product with its desc, price and rec_id, then fetches the
     * refund info for the whole order and opens the screen once it arrives.
     */
    @Override
    public void refund(int position, int products_pos) {

        Intent intent = new Intent(getActivity(), RefundActivity.class);
        intent.putExtra("returnDesc", datas.get(position).getProducts().get(products_pos).getProduct_desc());
        intent.putExtra("refundPrice", datas.get(position).getProducts().get(products_pos).getProduct_price());
        // refundId may still hold an earlier order's value here. Handler case 6 puts the freshly
        // fetched id over it before the screen opens.
        intent.putExtra("refund_id", refundId);
        intent.putExtra("rec_id", datas.get(position).getProducts().get(products_pos).getRec_id());
        intent.putExtra("order_id", datas.get(position).getOrder_id());
        refundIntent = intent;

        // The screen is opened by handler case 6 only if this request succeeds. On failure
        // refundIntent stays set until a later successful fetch uses it.
        getRefundInfo(position);
    }

    @Override
    public void gotoShop(int position) {
        // Same service-versus-shop rule as onItemClick, applied to the store page.
        if ("service".equals(datas.get(position).getOrder_type()) || "wait_for_service".equals(orderType)) {
            Bundle bundle = new Bundle();
            bundle.putString("shopId", datas.get(position).getStore_id());
            gotoActivityWithData(getActivity(), InstallShopDetailActivity.class, bundle, false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("shopId", datas.get(position).getStore_id());
            gotoActivityWithData(getActivity(), ShopDetailActivity.class, bundle, false);
        }
    }

    @Override
    public void cancelOrder(int position) {
        // The order is cancelled only after the user accepts, through setStatus and then
        // cancelOrderNow.
        tipDialog.setStatus(STATE_FOR_DIALOG_CANCEL_ORDER, "确定取消该订单？", position, 0);
        tipDialog.setCallback(this);
        tipDialog.show();

    }

    @Override
    public void refundDetail(int position) {
        Bundle bundle = new Bundle();
        // Opens the evaluation view for the order: the install version for service orders, the
        // normal one for the rest, both with type "appraise".
        bundle.putString("type", "appraise");
        if ("service".equals(datas.get(position).getOrder_type())) {
            bundle.putString("order_id", datas.get(position).getOrder_id());
            gotoActivityWithData(getActivity(), InstallOrderEvaluationActvity.class, bundle, false);
        } else {
            bundle.putString("order_id", datas.get(position).getOrder_id());
            gotoActivityWithData(getActivity(), OrderEvaluationActivity.class, bundle, false);
        }
    }

    int index = 0;// 记住评价的项

    /**
     * Implemented by the hosting activity and called on handler code 9 to redraw the tab count
     * badges.
     */
    public interface OnTabRedNumListener {
        public void updateTabNum();
    }

    OnTabRedNumListener callBack;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The appraisal finished. The host gets result 3 too, and the appraised order is removed
        // from the list at index.
        if (requestCode == 2 && resultCode == 3) {
            getActivity().setResult(3);
            datas.remove(index);
            if (datas.size() == 0) {
                layout_none.setVisibility(View.VISIBLE);
                lv_order.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == 1 && resultCode == 12) {
            // Paid: delivery() colours tab fields this fragment never assigns (the tabs are
            // MyOrderActivity's strip), so the strip moves to 待发货 (that page loads when shown)
            // and this list reloads on resume.
            ((ViewPager) getActivity().findViewById(R.id.view_pager)).setCurrentItem(2);
            isNeedLoadData = true;
        } else {
            isNeedLoadData = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 取消订单
     *
     * @param postion
     */
    public void cancelOrderNow(final int postion) {

        // Success posts code 7, which reloads page 1 and refreshes the counts.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        mHashMap.put("order_id", datas.get(postion).getOrder_id());
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/order_cancel", "POST", mHashMap, getActivity(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {// 如果验证通过
                        sendToHandler(7, "取消成功");
                    } else if (jsonObject.getString("errcode").equals("106")) {// 登录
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
     * 删除订单
     *
     * @param postion
     */
    private void delOrderNow(final int postion) {
        // Success posts code 12, which reloads page 1.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        mHashMap.put("api_version", "1.550");
        mHashMap.put("order_id", datas.get(postion).getOrder_id());
        Log.e("params", "order_id=" + datas.get(postion).getOrder_id());
        HttpRequest.getInstance().request(Constant.server_url + "order/delete_order", "POST", mHashMap, getActivity(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {// 如果验证通过
                        sendToHandler(12, "删除成功");
                    } else if (jsonObject.getString("errcode").equals("106")) {// 登录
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

    @Override
    public void setStatus(int status, int position, int request_delay_receive_count) {

        if (status == STATE_FOR_DIALOG_CANCEL_ORDER) {
            cancelOrderNow(position);
        } else if (status == STATE_FOR_DIALOG_DEL_ORDER) {
            delOrderNow(position);
        } else if (status == STATE_FOR_DIALOG_CONFIRM_DELIVERY) {
            confirmDeliveryNow(position);
        } else if (status == STATE_FOR_DIALOG_DELAY_RECEIVE) {
            requestDelayReceive(datas.get(position).getOrder_id());
        }

    }

    @Override
    public void toDetail(int position) {
        // Same routing as onItemClick, with the reload flag set for when the detail screen closes.
        isNeedLoadData = true;
        if ("service".equals(datas.get(position).getOrder_type()) || "wait_for_service".equals(orderType)) {
            Bundle bundle = new Bundle();
            bundle.putString("order_id", datas.get(position).getOrder_id());
            bundle.putString("order_sn", datas.get(position).getOrder_sn());
            gotoActivityWithDataForResult(getActivity(), InstallOrderDetailActivity.class, bundle, 1, false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("order_id", datas.get(position).getOrder_id());
            bundle.putString("order_sn", datas.get(position).getOrder_sn());
            bundle.putString("orderType", orderType);
            gotoActivityWithDataForResult(getActivity(), MyOrderDetailActivity.class, bundle, 1, false);
        }
    }

    @Override
    public void toServiceOrderDetail(int position) {
        // Opens install detail without asking for a result or setting the reload flag.
        bundle = new Bundle();
        bundle.putString("order_id", datas.get(position).getOrder_id());
        gotoActivityWithData(getActivity(), InstallOrderDetailActivity.class, bundle, false);
    }

    @Override
    public void delOrder(int position) {
        // The order is deleted only after confirmation, through setStatus and then delOrderNow.
        tipDialog.setStatus(STATE_FOR_DIALOG_DEL_ORDER, "确定删除该订单？", position, 0);
        tipDialog.setCallback(this);
        tipDialog.show();
    }

    @Override
    public void delayReceive(int position) {
        // Status 4 makes setStatus call requestDelayReceive with that order's id.
        tipDialog.setStatus(STATE_FOR_DIALOG_DELAY_RECEIVE, "确认延长收货时间？\n每笔订单只能延迟一次哦", position, 0);
        tipDialog.setCallback(this);
        tipDialog.show();
    }

    /**
     * 确认收货
     *
     * @param postion
     */
    public void confirmDeliveryNow(final int postion) {
        // Success posts the position as a string under code 2, which toasts and then opens the
        // appraise screen for that order.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        mHashMap.put("order_id", datas.get(postion).getOrder_id());
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/delivery_confirm", "POST", mHashMap, getActivity(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {// 如果验证通过

                        sendToHandler(2, postion + "");

                    } else if (jsonObject.getString("errcode").equals("106")) {// 登录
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
     * 请求延迟收货
     *
     * @param orderId 订单编号
     */
    private void requestDelayReceive(String orderId) {
        // Only errcode 0 counts as success; every other code shows errmsg. Success posts
        // REQUEST_DELAY_RECEIVE_SUCCESS, which shows a toast and does not reload.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("order_id", orderId);
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "/order/delay_receive", "POST", mHashMap, getActivity(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {// 如果验证通过

                        sendToHandler(REQUEST_DELAY_RECEIVE_SUCCESS, "延迟收货成功");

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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    private void onVisible() {
        // First time visible with views ready: fetch with the current page, which is 1 unless the
        // footer changed it.
        if (isPrepared && !isLoaded) {
            getOrderList(0, orderType, page);
            showLoading();
        }
        // Visible again after a load: refresh the counts and reload from page 1 so the tab shows
        // changes made in other tabs.
        if (isLoaded) {
            getUserinfo();
            page = 1;
            getOrderList(0, orderType, page);
            showLoading();

        }
    }

    /**
     * Fetches the per-status order counts and stores each in shared preferences under its own key;
     * optString stores "" for a missing field. Success posts code 9 and 106 opens login. Network
     * failures and parse errors change nothing and show no message.
     */
    private void getUserinfo() {
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "usercenter/index", "POST", mHashMap, getActivity(), new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {

            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {// 如果验证通过

                        MyApplication.getInstance().getSharedPreferences().setString("not_installed", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("not_installed"));

                        MyApplication.getInstance().getSharedPreferences().setString("non_payment", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_payment"));

                        MyApplication.getInstance().getSharedPreferences().setString("non_delivery", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_delivery"));

                        MyApplication.getInstance().getSharedPreferences().setString("non_receiving", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_receiving"));

                        MyApplication.getInstance().getSharedPreferences().setString("non_evaluation", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_evaluation"));

                        MyApplication.getInstance().getSharedPreferences().setString("refund", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("refund"));

                        sendToHandler(9, "");// 更新信息
                    } else if (jsonObject.getString("errcode").equals("106")) {// 登录
                        sendToHandler(106, jsonObject.getString("errmsg"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
