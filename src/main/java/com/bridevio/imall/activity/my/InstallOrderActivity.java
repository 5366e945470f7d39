/*
 * Shows the user's installation-service orders in a paged pull-to-refresh list. getOrderList posts
 * the current page and adds the parsed rows to orders, clearing it first when type is 0. The
 * handler then refreshes the adapter, switches between the list and the empty view, and ends both
 * refresh animations. Adapter callbacks use a row position in orders to open the detail, appraise,
 * evaluation or shop screen. del opens tipDialog, and setStatus posts the deletion; message 2 then
 * reloads from page 1. onResume also reloads page 1.
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopDetailActivity;
import com.bridevio.imall.adapter.InstallOrderAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.InstallStoreOrder;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,InstallOrderAdapter.CallBack,TipDialog.TipCallback{
  TextView tv_title;
  Button btn_back;
  ListView lv_order;
  /**
   * lv_order is given this wrapper, while row data is pushed through the inner adapter.
   */
  SwingBottomInAnimationAdapter bottomInAnimationAdapter;
  InstallOrderAdapter adapter;
  PullToRefreshView layout_refresh;
  /**
   * Shared by the parser, the adapter and every position-based callback; each position they
   * receive indexes into this list.
   */
  List<InstallStoreOrder> orders = new ArrayList<InstallStoreOrder>();
  LinearLayout  layout_none;
  TipDialog tipDialog;
  /**
   * 1-based page sent with each list request; header refresh, onResume and the delete result all
   * reset it to 1.
   */
  int page =1;
  /**
   * Replaced by data.count on each good reply and compared with page*20 to decide whether another
   * page exists.
   */
  int pageCount =1;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_install_order);
    MyApplication.getInstance().addActivity(this);
    initUI();
  }
  private void initUI() {
    tv_title = (TextView) findViewById(R.id.tv_title);
    tv_title.setText("安装服务");
    btn_back = (Button) findViewById(R.id.btn_back);
    btn_back.setOnClickListener(this);
    lv_order = (ListView) findViewById(R.id.lv_order);
    adapter = new InstallOrderAdapter(this, this);
    adapter.setLayoutInflater(getLayoutInflater());
    adapter.update(orders);
    layout_none = (LinearLayout) findViewById(R.id.layout_none);
    bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
    bottomInAnimationAdapter.setListView(lv_order);
    lv_order.setAdapter(bottomInAnimationAdapter);
    lv_order.setOnItemClickListener(this);
    layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
    layout_refresh.setOnHeaderRefreshListener(this);
    layout_refresh.setOnFooterRefreshListener(this);
    // The dialog reports back to this activity through setCallback.
    tipDialog = new TipDialog(InstallOrderActivity.this, Effectstype.Shake,true);
	tipDialog.setCallback(this);
    // The loading indicator stays until the handler gets message 0 or 1.
    showLoading();
    getOrderList(0);
  }


  /**
   * A type of 0 replaces the rows; any other value appends the new page to them.
   */
  private void getOrderList(final int type){
    HashMap<String, Object> mHashMap = new HashMap<String, Object>();
    // type is sent empty; page is sent as a number from the field.
    mHashMap.put("type", "");
    mHashMap.put("api_version", "1.550");
  	mHashMap.put("page",page);
    HttpRequest.getInstance().request(
        Constant.server_url+"order/get_service_order_list", "POST", mHashMap, this,
        new AsyncListener() {
          public void onException(Object exceptionInfo) {
            sendToHandler(0, "网络异常");
          }

          public void onComplete(String values) {
            try {
              JSONObject jsonObject = new JSONObject(values);
              // getString turns the errcode into text, so a numeric 0 or "0" both count as
              // success.
              if (jsonObject.getString("errcode").equals("0")) {
                // Only a good reply replaces the list when type is 0; an error reply or a body
                // that is not JSON leaves the shown rows as they are.
                if(type == 0){
                  orders.clear();
                }
            	  pageCount =  jsonObject.getJSONObject("data").getInt("count");
                JSONArray jsonArray =
                    new JSONArray(jsonObject.getJSONObject("data").getString("order_list"));
                // Every field is read with getString. A missing key throws JSONException, which
                // leads to message 0, and rows added before it stay in orders.
                for (int i = 0; i < jsonArray.length(); i++) {
                  InstallStoreOrder order = new InstallStoreOrder();
                  order.setEvaluation_status(jsonArray.getJSONObject(i).getString("service_evaluation_status"));
                  order.setOrder_date(jsonArray.getJSONObject(i).getString("order_date"));
                  order.setOrder_id(jsonArray.getJSONObject(i).getString("order_id"));
                  order.setOrder_sn(jsonArray.getJSONObject(i).getString("order_sn"));
                  order.setStatus_code(jsonArray.getJSONObject(i).getString("service_order_code"));
                  order.setOrder_status(jsonArray.getJSONObject(i).getString("service_order_status"));
                  order.setService_order_total(jsonArray.getJSONObject(i).getString("service_order_total"));
                  order.setService_total(jsonArray.getJSONObject(i).getString("service_total"));
                  order.setStore_id(jsonArray.getJSONObject(i).getString("store_id"));
                  order.setStore_name(jsonArray.getJSONObject(i).getString("store_name"));
                  order.setStore_img(jsonArray.getJSONObject(i).getString("store_img"));
                  order.setInstall_goods(jsonArray.getJSONObject(i).getString("install_goods"));
                  orders.add(order);
                }
                sendToHandler(1, "");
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
   * Messages 0 and 1 both stop the loading indicator and both refresh animations. Only 1 pushes
   * orders to the adapter and chooses between the list and the empty view.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          // 处理失败、无网络
          ToastUtil.showToast(InstallOrderActivity.this, msg.obj.toString());
          hideLoading();
          layout_refresh.onHeaderRefreshComplete();
          layout_refresh.onFooterRefreshComplete();
          break;
        case 1:
          adapter.update(orders);
          adapter.notifyDataSetChanged();
          hideLoading();
          layout_refresh.onHeaderRefreshComplete();
          layout_refresh.onFooterRefreshComplete();
          if(orders.size() >0){
    	       layout_none.setVisibility(View.GONE);
	           lv_order.setVisibility(View.VISIBLE);
           }else{
        	   layout_none.setVisibility(View.VISIBLE);
               lv_order.setVisibility(View.GONE);
           }
          break;
        // Delete results come here whether or not the server accepted them. The toast shows the
        // outcome, and the list reloads from page 1 to match the server.
        case 2:
          showLoading();
          ToastUtil.showToast(InstallOrderActivity.this, msg.obj.toString());
          page =1;
          showLoading();
          getOrderList(0);
          break;
        case 106:
          // Code 106 from the list or delete request sends the user to LoginActivity.
          gotoActivityWithFinishOtherAll(InstallOrderActivity.this ,LoginActivity.class, false);
          break;
      }
    }
  };

  public void sendToHandler(int what, String msg) {
    Message message = handler.obtainMessage();
    message.obj = msg;
    message.what = what;
    handler.sendMessage(message);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        onBackPressed();
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	Bundle bundle = new Bundle();
	// The position indexes orders, so it must match the row order the adapter was last given.
	bundle.putString("order_id", orders.get(position).getOrder_id());
	gotoActivityWithData(this, InstallOrderDetailActivity.class, bundle, false); 
  }

@Override
public void onFooterRefresh(PullToRefreshView view) {
	// With count 45: page 1 gives 20 < 45, so page 2 is loaded; then 40 < 45, so page 3; then 60
	// is not below 45, so the footer just stops.
	if(page*20 < pageCount){
		page ++;
		getOrderList(1);
	}else{
		layout_refresh.onFooterRefreshComplete();
	}
}
@Override
public void onHeaderRefresh(PullToRefreshView view) {
	// A header pull starts again from page 1 with type 0, so the reply replaces all rows.
	page = 1;
	getOrderList(0);
}
@Override
public void appraise(int position) {
	Bundle bundle = new Bundle();
	bundle.putString("orderId",orders.get(position).getOrder_id());
	gotoActivityWithData(this, InstallOrderAppraiseActivity.class, bundle, false);
}
@Override
protected void onResume() {
	// Runs on every return to this screen, including after onCreate. The list is reloaded from
	// page 1 and replaced.
	super.onResume();
	showLoading();
	page = 1;
    getOrderList(0);
}
@Override
public void del(int position) {
	// del only opens the dialog with the row position; the delete request itself is made in
	// setStatus.
	tipDialog.setStatus(position,"确定删除此订单？",0,0);
	tipDialog.show();
}
@Override
public void checkAppraise(int position) {
	Bundle bundle = new Bundle();
	bundle.putString("order_id",orders.get(position).getOrder_id());
	gotoActivityWithData(this, InstallOrderEvaluationActvity.class, bundle, false);
}
@Override
public void setStatus(int position,int type,int extra) {
	showLoading();
	HashMap<String, Object> mHashMap = new HashMap<String, Object>();
	mHashMap.put("token",Constant.TOKEN);
	mHashMap.put("api_version", "1.30");
	mHashMap.put("order_id", orders.get(position).getOrder_id());
	HttpRequest.getInstance().request(
			Constant.server_url+"order/delete_order", "POST", mHashMap, this,
                new AsyncListener() {
				  public void onException(Object exceptionInfo) {
                    sendToHandler(0, "网络异常");
				  }

				  public void onComplete(String values) {
                    try {
					JSONObject jsonObject = new JSONObject(values);
                  if (jsonObject.getString("errcode").equals("0")) {
                    sendToHandler(2, "删除成功");
                    } else if (jsonObject.getString("errcode").equals("106")) {
                      sendToHandler(106, jsonObject.getString("errmsg"));
                      } else {
                        sendToHandler(2, jsonObject.getString("errmsg"));
                      }
                    } catch (JSONException e) {
                    e.printStackTrace();
                    sendToHandler(0, "解析异常");
                }
              }
            });
 }

@Override
public void toShop(int position) {
	Bundle bundle = new Bundle();
	bundle.putString("shopId",orders.get(position).getStore_id());
	gotoActivityWithData(this, InstallShopDetailActivity.class, bundle, false);
}
}
