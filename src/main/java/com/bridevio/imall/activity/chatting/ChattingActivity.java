/*
 * Chat screen for one store conversation. onCreate builds the two UserInfo objects and the
 * conversation key uniqueid; getClientId then fetches the store's service chat id, and only after
 * that does startChat create the adapter. refresh rereads the whole conversation from the chat
 * database. sendMessage saves a message with status 2, shows it, hands it to IMManager and keeps
 * it in mSending under its send time. ChattingSession notifications in update refresh on incoming
 * messages for this key and mark pending sends as 0 or 1; the observer and database are released
 * in onDestroy.
 */
package com.bridevio.imall.activity.chatting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ProductActivity;
import com.bridevio.imall.adapter.ChatAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ChattingInfo;
import com.bridevio.imall.bean.IMContacts;
import com.bridevio.imall.bean.Message;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.chatting.db.ContactSqlManager;
import com.bridevio.imall.db.ChatDBUtil;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.ChattingSession;
import com.bridevio.imall.util.ChattingSessionInfo;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.IMManager;
import com.bridevio.imall.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与一个店铺的聊天（旧版界面）。extras: recipients 店铺id(联系人id)，contact_user 店铺名，
 * img 联系人头像；从商品页来时 type=product，并带 product_url、content(商品名)、price、img(商品图)。
 * 消息经IMManager收发，保存在聊天数据库；收信人是店铺客服的聊天id(imservice/get_store_customer)。
 * 被踢下线的通知(nofification_type)不带联系人，界面直接关闭。
 */
public class ChattingActivity extends BaseActivity implements Observer, View.OnClickListener, ChatAdapter.IMessageState {

	Button btn_back, btn_send, btn_chatting_send;
	TextView tv_title, tv_product_content, tv_product_price;
	ImageView img_product;
	LinearLayout layout_chatting_read;
	ListView mListView;
	EditText et_content;

	ChatAdapter mAdapter;
	ChatDBUtil mDBOperate;
	UserInfo mIUser, mChatUser;
	/** 会话id：当前用户的聊天id + 店铺id */
	String uniqueid;
	List<Message> mMessagesList = new ArrayList<Message>();
	/** 发送中的消息，以发送时间为键 */
	HashMap<Long, ChattingInfo> mSending = new HashMap<Long, ChattingInfo>();

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting);
		MyApplication.getInstance().addActivity(this);
		String recipients = getIntent().getStringExtra("recipients");
		// Without a contact id nothing below is set up, and onDestroy then has no database to
		// close.
		if (TextUtils.isEmpty(recipients)) {
			finish();
			return;
		}
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		layout_chatting_read = (LinearLayout) findViewById(R.id.layout_chatting_read);
		img_product = (ImageView) findViewById(R.id.img_product);
		tv_product_content = (TextView) findViewById(R.id.tv_product_content);
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.chat_clv_list);
		et_content = (EditText) findViewById(R.id.chatting_content_et);
		btn_chatting_send = (Button) findViewById(R.id.chatting_send_btn);
		btn_chatting_send.setOnClickListener(this);

		IMContacts contact = ContactSqlManager.getContact(recipients);
		boolean isProduct = "product".equals(getIntent().getStringExtra("type"));
		mIUser = IMManager.getInstance().getIUserInfo();
		mChatUser = new UserInfo();
		mChatUser.setStoreId(recipients);
		// The contact_user extra wins when present; otherwise the nickname stored for the contact
		// is used.
		mChatUser.setName(TextUtils.isEmpty(getIntent().getStringExtra("contact_user")) ? contact.getNickname()
				: getIntent().getStringExtra("contact_user"));
		// For product chats the img extra holds the product picture, so the contact's avatar comes
		// from the stored record instead.
		mChatUser.setAvater(isProduct ? contact.getRemark() : getIntent().getStringExtra("img"));
		// Example: client id "c1" and store "s9" give "c1s9", the same layout update rebuilds from
		// an incoming to_client_id and from_store_id.
		uniqueid = mIUser.getClient_id() + recipients;
		tv_title.setText(mChatUser.getName());

		if (isProduct) {
			layout_chatting_read.setVisibility(View.VISIBLE);
			BridevioImageLoader.getLoaer(this).displayImage(getIntent().getStringExtra("img"), img_product);
			tv_product_content.setText(getIntent().getStringExtra("content"));
			tv_product_price.setText(getIntent().getStringExtra("price"));
		}

		mDBOperate = MyApplication.getInstance().getChatDB();
		// Registered before the client id arrives. Until startChat runs, mAdapter is null, so
		// refresh and both send buttons do nothing.
		ChattingSession.getinstance().addObserver(this);
		getClientId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to the front.
		IMManager.getInstance().checkIM(this);
	}

	/**
	 * 店铺客服的聊天id，取到后显示聊天记录
	 */
	private void getClientId() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("type", "");
		mHashMap.put("store_id", mChatUser.getStoreId());
		HttpRequest.getInstance().request(Constant.server_url + "imservice/get_store_customer", "POST", mHashMap, this, new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				// Callbacks are posted to the Handler created with the activity, so toasts and
				// view updates run on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(ChattingActivity.this, "网络异常，请稍后重试");
					}
				});
			}

			@Override
			public void onComplete(final String values) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								// The receiver id for every outgoing message comes from here, so
								// startChat must follow it.
								mChatUser.setClient_id(jsonObject.getJSONObject("data").getString("customer_client_id"));
								startChat();
							} else {
								ToastUtil.showToast(ChattingActivity.this, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							// A malformed reply is only logged, and the chat then never starts.
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	private void startChat() {
		mAdapter = new ChatAdapter(this);
		mAdapter.setChatStateInterface(this);
		mAdapter.setLayoutInflater(getLayoutInflater());
		mAdapter.setChatUser(mChatUser);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		refresh();
	}

	/**
	 * 从数据库重读整个会话，未读数置零
	 */
	private void refresh() {
		if (mAdapter == null) {
			return;
		}
		// The range 0 to Integer.MAX_VALUE loads every message of the conversation; the same list
		// backs the positions used by onReSend.
		mMessagesList = mDBOperate.getScrollMessageOfChattingInfo(0, Integer.MAX_VALUE, mIUser.getClient_id(), mChatUser.getStoreId(), uniqueid);
		mDBOperate.reSetUnread(mChatUser.getStoreId());
		mAdapter.update(mMessagesList);
		mAdapter.notifyDataSetChanged();
		// Scrolls to the newest message.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	private void sendMessage(String content, int type) {
		long nowtime = System.currentTimeMillis();
		ChattingInfo mChattingInfo = new ChattingInfo();
		mChattingInfo.setSendID(mIUser.getClient_id());
		mChattingInfo.setSendName(mIUser.getName());
		mChattingInfo.setReceiverID(mChatUser.getClient_id());
		mChattingInfo.setDate(nowtime);
		mChattingInfo.setInfo(content);
		mChattingInfo.setSytle(type);
		mChattingInfo.setUniqueId(uniqueid);
		mChattingInfo.setAvater(mIUser.getAvater());
		// 2 marks a message as sending; update later sets 0 on success or 1 on failure.
		mChattingInfo.setStatus(2);
		// The same send time is passed to IMManager, and update looks the message up by the value
		// it receives with the send result.
		mSending.put(nowtime, mChattingInfo);
		// Saved and shown before sending, so the message appears at once in its sending state.
		mDBOperate.addChattingInfo(mChattingInfo);
		mDBOperate.addUserInfo(mChatUser);
		refresh();
		if (type == Message.PRODUCT) {
			IMManager.getInstance().sendProductMessage(content, "", content, nowtime, mIUser, mChatUser);
		} else {
			IMManager.getInstance().sendTextMessage(content, "", nowtime, mIUser, mChatUser);
		}
		// Updates the session's last-message preview with the sent content.
		ChattingSession.getinstance().Ob_NewLastMsg(uniqueid, content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_send:
				// 发送商品链接
				if (mAdapter != null) {
					// product_url is the content of the product message, and the preview card is
					// hidden after one send.
					sendMessage(getIntent().getStringExtra("product_url"), Message.PRODUCT);
					layout_chatting_read.setVisibility(View.GONE);
				}
				break;
			case R.id.chatting_send_btn:
				String text = et_content.getText().toString();
				if (mAdapter != null && !TextUtils.isEmpty(text)) {
					sendMessage(text, Message.TYPE_TEXT);
					// Only non-empty text is sent; it is not trimmed, so spaces alone still go
					// out.
					et_content.setText("");
				}
				break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		ChattingSessionInfo info = (ChattingSessionInfo) data;
		switch (info.getAction()) {
			case ChattingSession.OB_MESSAGE_RECEIVED:
				try {
					JSONObject content = new JSONObject((String) info.getData()).getJSONObject("msg_content");
					// Only messages whose recipient plus store match this conversation's key
					// trigger a reload.
					if (uniqueid.equals(content.getString("to_client_id") + content.getString("from_store_id"))) {
						refresh();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ChattingSession.OB_SEND_SUCCESS:
			case ChattingSession.OB_SEND_ERROR:
				// Results whose send time is not in mSending are ignored.
				ChattingInfo sent = mSending.remove(info.getData());
				if (sent != null) {
					sent.setStatus(info.getAction() == ChattingSession.OB_SEND_SUCCESS ? 0 : 1);
					mDBOperate.updateChattingInfo(sent);
					refresh();
				}
				break;
		}
	}

	/**
	 * 重发失败的消息
	 */
	@Override
	public void onReSend(int position) {
		Message msg = mMessagesList.get(position);
		// The failed row is deleted by its send time, and the content goes out again as a new
		// message with a new time and status 2.
		mDBOperate.deleteChattingInfo(msg.getSendTime());
		sendMessage(msg.getMsgContent(), msg.getContentType());
	}

	/**
	 * 商品链接打开商品页
	 */
	@Override
	public void toUrl(String url) {
		if (!TextUtils.isEmpty(url) && url.contains("#product/~goods_id=")) {
			Bundle bundle = new Bundle();
			// Example: "abc#product/~goods_id=12" passes "#product/~goods_id=12" to
			// ProductActivity; other links do nothing.
			bundle.putString("url", url.substring(url.indexOf("#product/")));
			bundle.putString("type", "product");
			gotoActivityWithData(this, ProductActivity.class, bundle, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered so the session stops calling a destroyed screen.
		ChattingSession.getinstance().deleteObserver(this);
		// Null when onCreate finished early because the recipient was missing.
		if (mDBOperate != null) {
			mDBOperate.close();
		}
	}
}
