/*
 * Runs the chat screen for one conversation between the signed-in user and a store. It loads
 * recent messages from the local chat database into a list shown through ChatAdapter. It sends
 * text, product-link and image messages through IMManager and tracks each one's status (2 while
 * sending, 0 on success, 1 on failure). It listens to ChattingSession as an Observer for incoming
 * messages and send results. Outgoing rows are tied to their database records and IM sends by
 * their send time, and only the most recent outgoing record, lastSendChattingInfo, receives status
 * updates. Work from network and background callbacks reaches the views through the handler's
 * message codes.
 */
package com.bridevio.imall.activity.chatting;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ImagePagerActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.adapter.ChatAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ChattingInfo;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.db.ChatDBUtil;
import com.bridevio.imall.dialog.TextViewDialog;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AnsycTaskHandler;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.ChattingSession;
import com.bridevio.imall.util.ChattingSessionInfo;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.IMManager;
import com.bridevio.imall.util.NetUtil;
import com.bridevio.imall.util.NotificationTool;
import com.bridevio.imall.util.PicUtils;
import com.bridevio.imall.util.PicturesChamfer;
import com.bridevio.imall.util.UploadImageUtil;
import com.bridevio.imall.view.ChattingFooter;
import com.bridevio.imall.view.MsgDialog;
import com.bridevio.imall.view.ProcessImageView;
import com.bridevio.imall.view.PullToRefreshView;
import com.litesuits.android.log.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,Observer,ChattingFooter.OnChattingFooterLinstener,View.OnClickListener,TipDialog.TipCallback,ChatAdapter.IMessageState,ChatAdapter.OnContentClickListener,MsgDialog.IDialogOnclickInterface,android.widget.AdapterView.OnItemClickListener
{
	private String TAG = this.getClass().getSimpleName().toString();
	PullToRefreshView layout_refresh;
	ListView mClvList;
	ChattingFooter mChattingFooter;
	ChatAdapter mAdapter;
	ChatDBUtil mDBOperate;
	Button btn_back;
	Button btn_send;
	LinearLayout ll_opera_more,ll_cancle;
	LinearLayout layout_chatting_read;
	LinearLayout chat_layout_del;
	TextView tv_title,btn_quitMulti,chatting_del_txt,tv_product_content,tv_product_price;
	Button btn_right,btn_shop;
	ImageView img_product;
	/**
	 * Upload token fetched by getUserImageToken and sent as the "token" parameter of the image
	 * upload request.
	 */
	private String im_upload_token;
	
	private Bundle bundle;
	/**
	 * Index in mMessagesList of the row last long-pressed; single delete, copy and the first
	 * bulk-delete selection all use it.
	 */
	private int longClickPosition;
	/**
	 * Conversation key: own client id followed by the store id, e.g. "u1" + "s9" gives "u1s9".
	 * Incoming messages match it as to_client_id + from_store_id.
	 */
	private String uniqueid;

	private MsgDialog msgDialog;
	/**
	 * Maps ListView position to the send time of each checked row while multi-select is on; it is
	 * null outside bulk-delete mode.
	 */
	private SparseArray<Long> selectItem;
	/** 删除消息的确认弹出框 */
	TextViewDialog mDelMsgDialog;

	Intent lastIntent;
	/**
	 * Handler message codes; the handler also handles the bare codes 2 (kicked-out dialog) and 3
	 * (call button layout).
	 */
	private static final int HANDL_REFRESH = 1000;
	private static final int START_CHAT = 2000;
	private static final int HANDL_SEND_MSG_FAIL = 1001;
	private static final int HANDL_PROGRESS_IMG = 4000;
	/**
	 * START_POINT is the database offset of the next page of older messages; COUNT is the page
	 * size.
	 */
	private int START_POINT = 0, COUNT = 20;
	/**
	 * Saved scroll anchor: the adapter position of the first visible row and its pixel offset.
	 * scrolToPosition restores it after the adapter is reset and then sets the position to -1.
	 */
	private int firstVisiblePosition, fromTop;
	public static String ERROR_CODE_0 = "0";
	public static String ERROR_CODE_100 = "100";
	public static String ERROR_CODE_101 = "101";
	public static String ERROR_CODE_106 = "106";
	public static String ERROR_CODE_4001 = "4001";
	private boolean isEnd;
	/**
	 * mIUser is the signed-in user from IMManager; mChatUser is the store side, passed in the
	 * "USER_INFO" extra.
	 */
	UserInfo mIUser,mChatUser;
	String mNickName,mSenderID;
	protected String mPhone;

	TipDialog tipDialog;
	/** 待重新发送的消息实体 */
	com.bridevio.imall.bean.Message tempMessage;
	/**
	 * Backing list of the adapter; several methods replace it with a fresh database query, and
	 * each then hands it to the adapter again.
	 */
	List<com.bridevio.imall.bean.Message> mMessagesList;
	public static final String KEY_PHOTO_PATH = "photo_path";

	/**
	 * 选取图片的字节内容
	 */
	private byte[] mContent;

	/**
	 * The order matters: views must exist before init sets the title, and init must read mChatUser
	 * and open the database before startChat queries it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initViews();
		init();
		startChat();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IMManager.getInstance().checkIM(this);
	}



	/**
	 * Back first hides the keyboard if the window's soft input state is visible, then closes the
	 * smiley panel if it is open, and only then closes the screen.
	 */
	@Override
	public void onBackPressed()
	{
		if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
		{
			hideSoftKeyboard();
		}
		else
		{
			if (mChattingFooter.isShowSmileyPanel) {
				mChattingFooter.hideSmileyPanel();
				
			} else {
				finish();
			}
		}
	}

	/**
	 * Unregisters from ChattingSession before closing so no more session callbacks reach this
	 * screen; onDestroy unregisters again.
	 */
	@Override
	public void finish() {
		ChattingSession.getinstance().deleteObserver(this);
		super.finish();
	}

	/**
	 * Finds and wires the views, builds the long-press menu and the delete confirmation dialog,
	 * and shows the product banner only when a product was passed in. It ends by registering as a
	 * session observer.
	 */
	protected void initViews()
	{
		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		mClvList = (ListView) findViewById(R.id.chat_clv_list);
		mClvList.setOnItemClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mChattingFooter = (ChattingFooter) findViewById(R.id.nav_footer);
		mChattingFooter.setLinstener(this);

		layout_chatting_read = (LinearLayout) findViewById(R.id.layout_chatting_read);
		tv_product_content = (TextView) findViewById(R.id.tv_product_content);
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		img_product = (ImageView) findViewById(R.id.img_product);

		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.icon_phone);
		btn_right.setOnClickListener(this);
		btn_shop = (Button) findViewById(R.id.btn_right_shop);
		btn_shop.setBackgroundResource(R.drawable.icon_shop);
		btn_shop.setVisibility(View.VISIBLE);
		btn_shop.setOnClickListener(this);

		btn_quitMulti = (TextView) findViewById(R.id.btn_quitMulti);
		btn_quitMulti.setOnClickListener(this);
		chat_layout_del = (LinearLayout) findViewById(R.id.chat_layout_del);
		chat_layout_del.setOnClickListener(this);
		ll_opera_more = (LinearLayout) findViewById(R.id.ll_opera_more);
		ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
		ll_cancle.setOnClickListener(this);
		chatting_del_txt = (TextView) findViewById(R.id.chatting_del_txt);

		msgDialog = new MsgDialog(this, R.style.MyDialogStyle);
		msgDialog.setCanceledOnTouchOutside(true);

		/** 删除消息的确认弹出框 */
		mDelMsgDialog = new TextViewDialog(this);
		// Confirmation dialog for bulk delete; confirming runs bulkDeleteMsg on the current
		// selection.
		mDelMsgDialog.setTip("确定删除？", "取消", "确认");
		mDelMsgDialog.setCallback(new TextViewDialog.Callback()
		{
			@Override
			public void confirm()
			{
				bulkDeleteMsg();
			}
			@Override
			public void cancel()
			{
				mDelMsgDialog.dismiss();
			}
		});
		// The banner shows the product image, name and price from the intent extras, and it is
		// clickable only in this case.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("product_id"))) {
			layout_chatting_read.setVisibility(View.VISIBLE);
			layout_chatting_read.setOnClickListener(this);
			BridevioImageLoader.getLoaer(this).displayImage(getIntent().getStringExtra("product_img"), img_product);
			tv_product_content.setText("您正在逛【"+getIntent().getStringExtra("product_content")+"】");
			tv_product_price.setText(getIntent().getStringExtra("product_price"));
		}

		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setEnablePullBottom(false);
		btn_back.setOnClickListener(this);

		ChattingSession.getinstance().addObserver(this);

	}

	/**
	 * Posts the store id to the shop endpoint and, on errcode "0", takes header.tel as the phone
	 * number when the field is present. On "106" it goes to LoginActivity; other codes and network
	 * exceptions are ignored.
	 */
	public void getShopData()
	{
		HashMap<String, Object> mHashMap=new HashMap<String, Object>();
		mHashMap.put("store_id", mChatUser.getStoreId());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url+"shop/index", "POST", mHashMap, this, new AsyncListener()
		{
			@Override
			public void onException(Object exceptionInfo)
			{

			}

			@Override
			public void onComplete(String values)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0"))
					{
						if (jsonObject.getJSONObject("data").getJSONObject("header").has("tel")){
							mPhone = jsonObject.getJSONObject("data").getJSONObject("header").getString("tel");
						}
						// Code 3 makes the handler show or hide the call button based on mPhone.
						handler.sendEmptyMessage(3);
					}
					else if(jsonObject.getString("errcode").equals("106"))
					{
						gotoActivityWithFinishOtherAll(ChatActivity.this, LoginActivity.class, false);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches the signed-in user, reads the store user from the "USER_INFO" extra, builds uniqueid
	 * and then requests shop data. The extra must be present, because getName is called on it
	 * right away.
	 */
	private void init()
	{
		mIUser=IMManager.getInstance().getIUserInfo();
		mNickName=mIUser.getName();
		mSenderID=mIUser.getClient_id();
		mChatUser=(UserInfo) getIntent().getSerializableExtra("USER_INFO");
		tv_title.setText(mChatUser.getName());
		uniqueid=mSenderID+mChatUser.getStoreId();
		mDBOperate = MyApplication.getInstance().getChatDB();
		mMessagesList = new ArrayList<com.bridevio.imall.bean.Message>();
		getShopData();
	}

	/**
	 * Loads the first page (offset 0, COUNT rows) from the database and binds a new adapter. It
	 * scrolls to the bottom and resets the conversation's unread count.
	 */
	private void startChat()
	{

		// 通过默认的起始情况获取记录数目
		mMessagesList = mDBOperate.getScrollMessageOfChattingInfo(START_POINT, COUNT, mSenderID, mChatUser.getStoreId(), uniqueid);

		mAdapter = new ChatAdapter(this);
		mAdapter.setChatStateInterface(this);
		mAdapter.setOnContentClickListener(this);
		mAdapter.setLayoutInflater(getLayoutInflater());
		// When opened from the chat list, the notice row is added later by getClientId once the
		// customer service data arrives. Otherwise a notice row carrying the store name is
		// appended at once.
		if(getIntent().getBooleanExtra("chat_list", false)){
			getClientId();
		}else{
			// MIDDLE_NOTICE rows have empty content and do not come from the database, so
			// onHeaderRefresh leaves them out of its offset.
			com.bridevio.imall.bean.Message msg = new com.bridevio.imall.bean.Message(System.currentTimeMillis(), "", com.bridevio.imall.bean.Message.MIDDLE_NOTICE, mSenderID ,uniqueid, mChatUser.getAvater());
			msg.setSenderName(mChatUser.getName());
			mMessagesList.add(msg);

		}
		mAdapter.setChatUser(mChatUser);
		mAdapter.update(mMessagesList);
		mAdapter.setListView(mClvList);
		mClvList.setAdapter(mAdapter);
		scrollMyListViewToBottom();

		// 将某个会话未读数置零
		mDBOperate.reSetUnread(mChatUser.getStoreId());
	}

	/** 列表中执行聊天 */
	private void startChatSecondTime()
	{
		new AnsycTaskHandler(this)
		{
			@Override
			protected Object onExecute() throws Exception
			{
				mMessagesList = mDBOperate.getScrollMessageOfChattingInfo(0, mMessagesList.size(), mSenderID, mChatUser.getStoreId(), uniqueid);
				mAdapter = new ChatAdapter(ChatActivity.this);
				mAdapter.setChatStateInterface(ChatActivity.this);
				mAdapter.setOnContentClickListener(ChatActivity.this);

				return null;
			}

			@Override
			protected void onCompleted(boolean success)
			{
				mAdapter.setLayoutInflater(getLayoutInflater());
				mAdapter.setChatUser(mChatUser);
				mAdapter.update(mMessagesList);
				mAdapter.setListView(mClvList);
				mClvList.setAdapter(mAdapter);
				scrollMyListViewToBottom();
			}
		}.start();
	}

	/**
	 * Asks the server for the store's customer service account. On success it stores that
	 * account's client id on mChatUser, which later sends use as the receiver, and appends a
	 * notice row with the customer name.
	 */
	private void getClientId() {
		HashMap<String, Object> mHashMap=new HashMap<String, Object>();
		mHashMap.put("type", "");
		mHashMap.put("store_id", mChatUser.getStoreId());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url+"imservice/get_store_customer", "POST", mHashMap, this, new AsyncListener()
		{
			@Override
			public void onException(Object exceptionInfo)
			{

			}

			@Override
			public void onComplete(String values)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0"))
					{
						com.bridevio.imall.bean.Message msg = new com.bridevio.imall.bean.Message(System.currentTimeMillis(), "", com.bridevio.imall.bean.Message.MIDDLE_NOTICE, mSenderID ,uniqueid, mChatUser.getAvater());
						msg.setSenderName(jsonObject.getJSONObject("data").getString("customer_name"));
						mChatUser.setClient_id(jsonObject.getJSONObject("data").getString("customer_client_id"));
						mMessagesList.add(msg);
						// The list change reaches the views through HANDL_REFRESH, which notifies
						// the adapter and scrolls to the bottom.
						handler.sendEmptyMessage(HANDL_REFRESH);
					}
					else if(jsonObject.getString("errcode").equals("106"))
					{
						gotoActivityWithFinishOtherAll(ChatActivity.this, LoginActivity.class, false);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.btn_back:

				finish();

				break;

			case R.id.btn_quitMulti:
				showBulkDelView(false);
				break;

			case R.id.btn_right:
				// The call button is visible only when handler code 3 found a non-empty mPhone.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone));
				// 启动
				startActivity(intent);
				break;

			case R.id.btn_right_shop:
				bundle = new Bundle();
				bundle.putString("shopId",mChatUser.getStoreId());
				gotoActivityWithData(this, ShopDetailActivity.class, bundle, false);
				break;
			case R.id.layout_chatting_read:
				bundle = new Bundle();
				bundle.putString("url",getIntent().getStringExtra("product_url"));
				gotoActivityWithData(this, ProductDetailActivity.class, bundle, false);
				break;
			case R.id.ll_cancle:
				showBulkDelView(false);
				break;

			case R.id.chat_layout_del:
				mDelMsgDialog.show();
				break;
			case R.id.btn_send:
				// Sends the product page link: the same URL built from html_url and the product_id
				// extra is passed as both content and product URL. The banner is then hidden and
				// the session is told the new last message.
				sendMessage(Constant.html_url + "#product/~goods_id=" + getIntent().getStringExtra("product_id"),Constant.html_url + "#product/~goods_id=" + getIntent().getStringExtra("product_id"), com.bridevio.imall.bean.Message.PRODUCT, uniqueid, mIUser.getAvater());
				layout_chatting_read.setVisibility(View.GONE);
				ChattingSession.getinstance().Ob_NewLastMsg(uniqueid, Constant.html_url + "#product/~goods_id=" + getIntent().getStringExtra("product_id"));
				break;
		}
	}

	/**
	 * Appends an incoming message using the store's name and avatar. The ChattingInfo built here
	 * is used only for the system notification, which is shown only when the app is not in the
	 * foreground.
	 */
	private void receiveMsg(String content ,int type ,String imgurl){
		long nowtime = System.currentTimeMillis();
		com.bridevio.imall.bean.Message msg = new com.bridevio.imall.bean.Message(nowtime, content, type,mSenderID ,uniqueid, mChatUser.getAvater());
		msg.setSenderName(mChatUser.getName());
		msg.setImgurl(imgurl);
		mMessagesList.add(msg);

		ChattingInfo mChattingInfo = new ChattingInfo();
		mChattingInfo.setSendName(mChatUser.getName());
		mChattingInfo.setSendID(mChatUser.getClient_id());
		mChattingInfo.setReceiverID(mSenderID);
		mChattingInfo.setDate(nowtime);
		mChattingInfo.setInfo(content);
		mChattingInfo.setSytle(type);
		mChattingInfo.setUniqueId(uniqueid);
		mChattingInfo.setAvater(mChatUser.getAvater());
		mChattingInfo.setImgurl(imgurl);

		if (!IMManager.getInstance().isApplicationBroughtToTop()){
			NotificationTool.getInstance().showNotification(this,mChattingInfo);
		}

		handler.sendEmptyMessage(HANDL_REFRESH);
		ChattingSession.getinstance().Ob_NewLastMsg(uniqueid,content);
	}

	/**
	 * Adds an outgoing row with status 2 and saves a matching ChattingInfo and the store user to
	 * the database. nowtime is the key that later status updates use to find both the row and the
	 * record. Only TYPE_TEXT and PRODUCT build a Message here.
	 */
	public void sendMessage(String content,String product_url,int type, String uniqueID, String avater)
	{
		long nowtime = System.currentTimeMillis();
		com.bridevio.imall.bean.Message msg = null;
		if (type == com.bridevio.imall.bean.Message.TYPE_TEXT){
			msg = new com.bridevio.imall.bean.Message(nowtime, content, type, mChatUser.getClient_id() ,uniqueID, avater);
		}else if (type == com.bridevio.imall.bean.Message.PRODUCT){
			msg = new com.bridevio.imall.bean.Message(nowtime, product_url, type, mChatUser.getClient_id() ,uniqueID, avater);
		}
		msg.setStatus(2);
		mMessagesList.add(msg);


		ChattingInfo mChattingInfo = new ChattingInfo();
		mChattingInfo.setSendID(mSenderID);
		mChattingInfo.setReceiverID(mChatUser.getClient_id());
		mChattingInfo.setDate(nowtime);
		mChattingInfo.setInfo(content);
		mChattingInfo.setSytle(type);
		mChattingInfo.setUniqueId(uniqueID);
		mChattingInfo.setAvater(avater);

		// Only this most recent record gets success or failure updates, so a new send replaces the
		// one being tracked.
		lastSendChattingInfo = mChattingInfo;

		mDBOperate.addChattingInfo(mChattingInfo);
		mDBOperate.addUserInfo(mChatUser);
		refreshAdapter();

		// 0 表示当前无网络
		if (NetUtil.getNetworkState(this) != 0)
		{
			if (type == com.bridevio.imall.bean.Message.TYPE_TEXT){
				IMManager.getInstance().sendTextMessage(content, "", nowtime, mIUser, mChatUser);
			}else if (type == com.bridevio.imall.bean.Message.PRODUCT){
				IMManager.getInstance().sendProductMessage(content, "" ,product_url, nowtime, mIUser, mChatUser);
			}
		} else
		{
			ChattingSession.getinstance().OB_IMManager_sendError(nowtime);
		}
	}

	/**
	 * 发送图片
	 *
	 * @param localPath
	 */
	private void sendPhoto(String localPath){
		long nowtime = System.currentTimeMillis();
		com.bridevio.imall.bean.Message msg = new com.bridevio.imall.bean.Message(nowtime, "[图片]",com.bridevio.imall.bean.Message.TYPE_IMAGE, mChatUser.getClient_id() ,uniqueid, mIUser.getAvater());
		msg.setImgurl(localPath);
		msg.setStatus(2);
		mMessagesList.add(msg);

		ChattingInfo mChattingInfo = new ChattingInfo();
		mChattingInfo.setSendID(mIUser.getClient_id());
		mChattingInfo.setReceiverID(mChatUser.getClient_id());
		mChattingInfo.setDate(nowtime);
		mChattingInfo.setInfo("[图片]");
		mChattingInfo.setImgurl(localPath);
		mChattingInfo.setSytle(com.bridevio.imall.bean.Message.TYPE_IMAGE);
		mChattingInfo.setUniqueId(uniqueid);
		mChattingInfo.setAvater(mIUser.getAvater());
		mChattingInfo.setStatus(2);

		lastSendChattingInfo = mChattingInfo;
		mDBOperate.addChattingInfo(mChattingInfo);
		refreshAdapter();

		// The upload goes through getUserImageToken, which uses the stored login token, then the
		// upload call, which sends the image message on success.
		getUserImageToken(MyApplication.getInstance().getSharedPreferences().getString("token"));
	}

	/**
	 * Uploads the file at upPath under a name built from the current time. Progress and failure
	 * are forwarded through the handler, and on success the image message is sent with the given
	 * send time.
	 */
	private void upLoadImage(final long sendTime,final String imgName){
		String  fileName = System.currentTimeMillis() + ".jpg";
		UploadImageUtil.getInstance().upLoadImage(this, fileName, upPath, new UploadImageUtil.OSSCallBack() {
			@Override
			public void onProgress(long currentSize, long totalSize) {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putLong("currentSize", currentSize);
				bundle.putLong("totalSize", totalSize);
				msg.setData(bundle);
				msg.what = HANDL_PROGRESS_IMG;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(String imgUrl) {
				String url = Constant.upload_url + imgUrl;
				Log.d("[CHAT_UPLOAD_SUCCESS]", url);
				IMManager.getInstance().sendImageMessage("[图片]",url, sendTime, mIUser, mChatUser);
			}

			@Override
			public void onFailure(String errMsg) {
				Log.e("[CHAT_UPLOAD_FAILED]", errMsg);
				handler.sendEmptyMessage(HANDL_SEND_MSG_FAIL);
			}
		});

	}

	/**
	 * Writes progress for the last sent record to the database, keyed by its send time as a
	 * string, and copies it into the list rows with that time, keeping the last match. If that row
	 * has a view on screen it sets a percentage, e.g. 512 of 2048 bytes gives 25. A zero total
	 * throws inside the try and is only logged.
	 */
	private void updateProgress(long currentSize,long totalSize){
		long sendTime = lastSendChattingInfo.getDate();
		mDBOperate.updateFileProgress(String.valueOf(sendTime), currentSize, totalSize);
		int position = -1;
		for (int i = 0; i < mMessagesList.size(); i++)
		{
			if (sendTime == mMessagesList.get(i).getSendTime())
			{
				mMessagesList.get(i).setCurrentSize(currentSize);
				mMessagesList.get(i).setTotalSzie(totalSize);
				position = i;
			}
		}

		// getChildAt uses indexes relative to the first visible row, so the list position is
		// shifted by getFirstVisiblePosition. A row above the screen gives a negative index and is
		// skipped.
		if (position - mClvList.getFirstVisiblePosition() >= 0)
		{
			try
			{
				View childView = mClvList.getChildAt(position - mClvList.getFirstVisiblePosition());
				if (childView != null)
				{
					int progress = (int) ((currentSize * 100) / totalSize);
					if (progress >= 0 && progress <= 100)
					{
						ProcessImageView view = (ProcessImageView) childView.findViewById(R.id.message_iv_msgimage);
						if (view != null){
							view.setVisibility(View.VISIBLE);
							view.setProgress(progress);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads content, image_url, type, from_store_id and to_client_id from the msg_content object.
	 * A missing field throws, and the message is dropped with a logged stack trace. Messages for
	 * other conversations fail the uniqueid match and are ignored.
	 */
	private void analyseMsg(String str)
	{
		JSONObject mJsonObject;
		try
		{
			mJsonObject = new JSONObject(str).getJSONObject("msg_content");
			JSONObject data = mJsonObject.getJSONObject("data");
			String message = data.getString("content");
			String imgurl = data.getString("image_url");
			int type = mJsonObject.getInt("type");
			String formClientId = mJsonObject.getString("from_store_id");
			String toClientId = mJsonObject.getString("to_client_id");
			if (uniqueid.equals(toClientId+formClientId)){
				receiveMsg(message,type,imgurl);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * ChattingSession callback; data is cast to ChattingSessionInfo and dispatched by its action
	 * code.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		ChattingSessionInfo mChattingSessionInfo = (ChattingSessionInfo) data;
		switch (mChattingSessionInfo.getAction())
		{
			case ChattingSession.OB_MESSAGE_RECEIVED:
				try
				{
					String str = (String) mChattingSessionInfo.getData();
					// 将当前会话未读数置零后解析收到的消息
					mDBOperate.reSetUnread(mChatUser.getStoreId());
					analyseMsg(str);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case ChattingSession.OB_SEND_ERROR:

				handler.sendEmptyMessage(HANDL_SEND_MSG_FAIL);
				break;
			// Marks the last sent record and its matching list rows as sent (status 0) in a
			// background task, then refreshes the list when the task completes.
			case ChattingSession.OB_SEND_SUCCESS:
			{
				new AnsycTaskHandler(this)
				{
					@Override
					protected Object onExecute() throws Exception
					{
						lastSendChattingInfo.setStatus(0);
						mDBOperate.updateChattingInfo(lastSendChattingInfo);

						int count = mMessagesList.size();
						for (int i = count - 1; i >= 0; i--)
						{
							if (mMessagesList.get(i).getSendTime() == lastSendChattingInfo.getDate())
							{
								mMessagesList.get(i).setStatus(0);
							}
						}

						return null;
					}

					@Override
					protected void onCompleted(boolean success)
					{
						refreshAdapter();
					}

				}.start();

				break;
			}
			// Action 3009 is only logged.
			case 3009:
			{
				Log.i("[SHOP_CHAT]", "OB_IMManager_onKickOut");
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Loads the next older page. The offset is the number of loaded rows minus the notice rows,
	 * e.g. 21 rows with one notice gives offset 20. When nothing comes back it only ends the
	 * refresh and jumps to the top.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		START_POINT = mMessagesList.size();
		for (com.bridevio.imall.bean.Message m : mMessagesList)
		{
			if (m.getContentType() == com.bridevio.imall.bean.Message.MIDDLE_NOTICE) START_POINT--;
		}
		List<com.bridevio.imall.bean.Message> moreMessages = mDBOperate.getScrollMessageOfChattingInfo(START_POINT, COUNT, mSenderID, mChatUser.getClient_id(), uniqueid);

		if (moreMessages.size() == 0)
		{
			layout_refresh.onHeaderRefreshComplete();
			setListViewSelection(0, 0);
			

		} else
		{
			// Prepending shifts every row down by the number of new rows, so the selection jumps
			// to that index to keep the previous top row in place.
			mMessagesList.addAll(0, moreMessages);
			mAdapter.update(mMessagesList);
			mAdapter.notifyDataSetChanged();
			setListViewSelection(moreMessages.size(), 0);

			// 刷新后重设id
			if (mClvList.getChoiceMode() == android.widget.ListView.CHOICE_MODE_MULTIPLE)
			{
				SparseArray<Long> temp = new SparseArray<Long>();
				for (int i = 0; i < selectItem.size(); i++)
				{
					int position = selectItem.keyAt(i);
					mClvList.setItemChecked(position, false);
					long time = selectItem.valueAt(i);
					temp.put(moreMessages.size() + position, time);
				}
				selectItem = temp;
				for (int i = 0; i < selectItem.size(); i++)
				{
					int position = selectItem.keyAt(i);
					mClvList.setItemChecked(position, true);
				}
			}
			layout_refresh.onHeaderRefreshComplete();

		}
	}

	/** 设置ListView的位置 */
	private void setListViewSelection(final int position, final int fromTop)
	{
		mClvList.post(new Runnable()
		{
			@Override
			public void run()
			{
				mClvList.setSelectionFromTop(position, fromTop);
			}
		});
	}

	/**
	 * Created in a field initializer during activity construction, so it is bound to the main
	 * thread's looper. Callbacks use it to change views and update state.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case START_CHAT:
				{
					startChat();
					break;
				}
				case HANDL_REFRESH:
				{
					refreshAdapter();
					break;
				}

				case HANDL_PROGRESS_IMG:
				{
					Bundle bundle = msg.getData();
					updateProgress(bundle.getLong("currentSize"),bundle.getLong("totalSize"));
					break;
				}
				// Marks the last sent record as failed (status 1) in the database and on each list
				// row with the same send time.
				case HANDL_SEND_MSG_FAIL:
				{
					lastSendChattingInfo.setStatus(1);
					mDBOperate.updateChattingInfo(lastSendChattingInfo);
					int count = mMessagesList.size();
					for (int i = count - 1; i >= 0; i--)
					{
						if (mMessagesList.get(i).getSendTime() == lastSendChattingInfo.getDate())
						{
							mMessagesList.get(i).setStatus(1);
						}
					}
					refreshAdapter();
					break;
				}
				// Shown when the account is logged in elsewhere; its callback is setStatus, which
				// leaves the chat.
				case 2:
				{
					tipDialog = new TipDialog(ChatActivity.this, Effectstype.Shake, true);
					tipDialog.setStatus(0, "您的账户从别的地方登录", 0, 0);
					tipDialog.setHideCancel(true);
					tipDialog.setCallback(ChatActivity.this);
					tipDialog.show();
					break;
				}
				// Without a phone number the call button is removed and the shop button gets a 10
				// pixel right margin in its place.
				case 3:
				{
					if (!TextUtils.isEmpty(mPhone)){
						btn_right.setVisibility(View.VISIBLE);
					}else {
						btn_right.setVisibility(View.GONE);
						RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btn_shop.getLayoutParams();
						rlp.setMargins(0,0,10,0);
						btn_shop.setLayoutParams(rlp);
					}
					break;
				}
			}
		}
	};

	/**
	 * Empty text is ignored; otherwise it is sent as a text message and reported as the
	 * conversation's last message.
	 */
	@Override
	public void OnSendTextMessageRequest(CharSequence text)
	{
		if (!TextUtils.isEmpty(text.toString())){
			sendMessage(text.toString(),"",com.bridevio.imall.bean.Message.TYPE_TEXT,uniqueid, mIUser.getAvater());
			ChattingSession.getinstance().Ob_NewLastMsg(uniqueid,text.toString());
		}
	}

	/**
	 * Posted so that the last row is selected after the list has taken the new item count.
	 */
	private void scrollMyListViewToBottom()
	{
		mClvList.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Select the last row so it will scroll into view...
				mClvList.setSelection(mAdapter.getCount() - 1);
			}
		});
	}

	@Override
	public void OnEditting()
	{
		scrollMyListViewToBottom();
	}

	/**
	 * 刷新聊天内容适配器
	 *
	 *
	 */
	public void refreshAdapter()
	{
		mAdapter.notifyDataSetChanged();
		scrollMyListViewToBottom();
	}

	public void setLvSelection(int position)
	{
		mClvList.setSelection(position);
	}

	/**
	 * 账户在别处登录提示框的回调，退出聊天
	 */
	@Override
	public void setStatus(int num, int num2,int num3)
	{
		MyApplication.getInstance().exitChat();
		onBackPressed();
	}

	/**
	 * 重新发送信息失败的信息
	 */
	@Override
	public void onReSend(final int position)
	{
		new AnsycTaskHandler(this)
		{

			@Override
			protected Object onExecute() throws Exception
			{
				// 获取信息，如果是图片，发送图片接口
				tempMessage = mMessagesList.get(position);
				// 删除数据库中的刚获取的数据
				// 使用类似VIEW的实现原理-删除之后再重刷效果更好
				mDBOperate.deleteChattingInfo(mMessagesList.get(position).getSendTime());

				mMessagesList = mDBOperate.getScrollMessageOfChattingInfo(0, mMessagesList.size(), mIUser.getClient_id(), mChatUser.getClient_id(), uniqueid);

				return null;
			}

			@Override
			protected void onCompleted(boolean success)
			{
				mAdapter.update(mMessagesList);
				mAdapter.notifyDataSetChanged();
				mClvList.setSelection(mMessagesList.size());
				//判断是否是图片
				if (tempMessage.getContentType() == com.bridevio.imall.bean.Message.TYPE_IMAGE){
					upPath = tempMessage.getImgurl().replaceFirst("^file://", "");
					sendPhoto(tempMessage.getImgurl());
				}else if (tempMessage.getContentType() == com.bridevio.imall.bean.Message.PRODUCT){
					sendMessage(tempMessage.getMsgContent(),tempMessage.getMsgContent(),com.bridevio.imall.bean.Message.PRODUCT,uniqueid, mIUser.getAvater());
				}else{
					sendMessage(tempMessage.getMsgContent(),"",com.bridevio.imall.bean.Message.TYPE_TEXT,uniqueid, mIUser.getAvater());
				}
			}

		}.start();
	}

	/**
	 * 点击输入框上方区域时隐藏软键盘和表情面板
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// 获得当前得到焦点的View，并判断是否是EditText
			View v = null;
			View editView = mChattingFooter.findViewById(R.id.chatting_content_et);
			if (getCurrentFocus() != null && getCurrentFocus().equals(editView))
			{
				v = editView;
			}

			if (isShouldHideInput(v, ev))
			{
				hideSoftInput();
				mChattingFooter.hideSmileyPanel();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 是否是EditText的touch事件
	// 其它得到焦点的控件，如按钮的touch事件去处理获取隐藏
	private boolean isShouldHideInput(View v, MotionEvent event)
	{
		if (v != null && (v instanceof EditText))
		{
			int[] leftTop =
			{ 0, 0 };
			// 获取编辑框的位置
			v.getLocationInWindow(leftTop);
			int top = leftTop[1];
			if (event.getRawY() > top)
			{
				// 触摸位置在编辑框上沿以下，不隐藏
				return false;
			} else
			{
				return true;
			}
		} else
		{ // 如果焦点不是EditText则忽略
			return false;
		}
	}

	/**
	 * Any exception is swallowed, e.g. when no view has focus.
	 */
	private void hideSoftInput()
	{
		try
		{
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Opens product detail only for links that contain "imall" and the product path; other links
	 * are ignored.
	 */
	@Override
	public void toUrl(String url)
	{
		if (!TextUtils.isEmpty(url) && url.contains("imall") && url.contains("#product/~goods_id="))
		{
			bundle = new Bundle();
			bundle.putString("url", url);
			gotoActivityWithData(this, ProductDetailActivity.class, bundle, false);
		}
	}

	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	private static final int TAKEPHOTO_ACTIVITY_RESULT_CODE = 1;
	private static final int GETIMAGE_ACTIVITY_RESULT_CODE = 0;

	@Override
	public void OnImageRequest()
	{
		// 从图库中获取图片
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/jpeg");
		startActivityForResult(getImage, GETIMAGE_ACTIVITY_RESULT_CODE);
	}

	String mCameraImagePath;
	String upPath;

	@Override
	public void OnCameraRequest()
	{
		// 打开摄像头拍照
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(getImageByCamera, TAKEPHOTO_ACTIVITY_RESULT_CODE);
	}

	private Bitmap myBitmap = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		final ContentResolver resolver = getContentResolver();
		if (requestCode == GETIMAGE_ACTIVITY_RESULT_CODE)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						 Uri originalUri = data.getData();
						 mContent = PicturesChamfer.readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
						 myBitmap = PicturesChamfer.getPicFromBytes(mContent,null);
						 upPath = PicUtils.save(getApplicationContext(), myBitmap);
						 myBitmap.recycle();
						 sendPhoto("file://" + upPath);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		} else if (requestCode == TAKEPHOTO_ACTIVITY_RESULT_CODE){
			super.onActivityResult(requestCode, resultCode, data);

			try {
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Bundle extras = data.getExtras();
							myBitmap = (Bitmap) extras.get("data");
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							upPath = PicUtils.save(getApplicationContext(), myBitmap);
							myBitmap.recycle();
							sendPhoto("file://" + upPath);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Opens the image pager with a one-element URL array only for image rows that have a non-empty
	 * URL.
	 */
	@Override
	public void onImageClick(int position)
	{

		int type=mAdapter.getItemViewType(position);
		// Only image rows open the image pager, and copy is hidden for them.
		if(type==ChatAdapter.TYPE_LEFT_IMAGE||type==ChatAdapter.TYPE_RIGHT_IMAGE)
		{
			String[] imgUrls={mAdapter.getItem(position).getImgurl()};
			if(!TextUtils.isEmpty(imgUrls[0]))
			{
				 bundle = new Bundle();
				bundle.putInt("image_index", position);
				bundle.putStringArray("image_urls", imgUrls);
				gotoActivityWithData(this, ImagePagerActivity.class, bundle, false);
			}
		}
	}

	/**
	 * Restores the saved anchor when it is a valid index into the list and then clears it.
	 * Otherwise it scrolls to the bottom.
	 */
	private void scrolToPosition()
	{
		if (mMessagesList.size() > 0 && firstVisiblePosition >= 0 && firstVisiblePosition<mMessagesList.size())
		{
			mClvList.post(new Runnable()
			{
				@Override
				public void run()
				{
					// 恢复到之前记录的位置
					mClvList.setSelectionFromTop(firstVisiblePosition, fromTop);
					firstVisiblePosition = -1;
					fromTop = 0;
				}
			});

		}else{
			scrollMyListViewToBottom();
		}
	}

	/**
	 * Saves the position and the current scroll anchor before showing the menu, because delete and
	 * bulk mode reset the adapter and scroll back with scrolToPosition. Copy is hidden for image
	 * rows.
	 */
	@Override
	public void onContentLongClick(int position)
	{
		longClickPosition = position;

		firstVisiblePosition = mClvList.getFirstVisiblePosition();
		View view = mClvList.getChildAt(0);
		fromTop = (view == null) ? 0 : view.getTop();
		msgDialog.show();
		int type=mAdapter.getItemViewType(position);
		if(type==ChatAdapter.TYPE_LEFT_IMAGE||type==ChatAdapter.TYPE_RIGHT_IMAGE)
		{
			msgDialog.setIfCopyShow(false);
		}else {
			msgDialog.setIfCopyShow(true);
		}
	}

	/**
	 * Deletes the long-pressed message from the database by send time and from the list in the
	 * background. It then rebinds the adapter and restores the scroll position.
	 */
	@Override
	public void delOnclick()
	{
		new AnsycTaskHandler(this)
		{
			@Override
			protected Object onExecute() throws Exception
			{
				mDBOperate.deleteChattingInfo(mMessagesList.get(longClickPosition).getSendTime());
				mMessagesList.remove(longClickPosition);
				return null;
			}

			@Override
			protected void onSuccess(Object result)
			{
				mAdapter.update(mMessagesList);
				mClvList.setAdapter(mAdapter);
				scrolToPosition();
				msgDialog.dismiss();
			}

		}.start();
	}

	/**
	 * Copies the message content of the long-pressed row to the clipboard as plain text.
	 */
	@SuppressLint("NewApi")
	@Override
	public void copyOnclick() {
		com.bridevio.imall.bean.Message mMessage = mMessagesList.get(longClickPosition);
		ClipboardManager clipboard = (ClipboardManager)  getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("TextMessage", mMessage.getMsgContent());
		clipboard.setPrimaryClip(clip);
		msgDialog.dismiss();
	}
	
	/**
	 * Enters bulk-delete mode with the long-pressed row already checked.
	 */
	@Override
	public void moreOnclick() {
		showBulkDelView(true);
		msgDialog.dismiss();
	}

	/**
	 * In multi-select mode the ListView has already toggled the row, so selectItem follows
	 * isItemChecked. The row's checkbox in its left or right container is updated to match, and
	 * delete is enabled only while something is selected.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (mClvList.getChoiceMode() == android.widget.ListView.CHOICE_MODE_MULTIPLE)
		{
			if (mClvList.isItemChecked(position))
			{
				selectItem.put(position, mAdapter.getItem(position).getSendTime());
			} else
			{
				selectItem.remove(position);
			}
			firstVisiblePosition = mClvList.getFirstVisiblePosition();
			View v = mClvList.getChildAt(0);
			fromTop = (v == null) ? 0 : v.getTop();

			int type = mAdapter.getItemViewType(position);
			CheckBox box;
			switch (type)
			{
				// 左侧消息布局
				case ChatAdapter.TYPE_LEFT_TEXT:
				case ChatAdapter.TYPE_LEFT_IMAGE:
				case ChatAdapter.TYPE_LEFT_VOICE:
				case ChatAdapter.TYPE_LEFT_FILE:
				case ChatAdapter.TYPE_LEFT_PRODUCT:
					try
					{
						box = (CheckBox) view.findViewById(R.id.left_message_layout_contentcontainer).findViewById(R.id.message_check_btn);
						box.setChecked(mClvList.isItemChecked(position));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// 右侧消息布局
				case ChatAdapter.TYPE_RIGHT_TEXT:
				case ChatAdapter.TYPE_RIGHT_IMAGE:
				case ChatAdapter.TYPE_RIGHT_VOICE:
				case ChatAdapter.TYPE_RIGHT_FILE:
				case ChatAdapter.TYPE_RIGHT_PRODUCT:
					try
					{
						box = (CheckBox) view.findViewById(R.id.right_message_layout_contentcontainer).findViewById(R.id.message_check_btn);
						box.setChecked(mClvList.isItemChecked(position));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				default:
					break;
			}
			chat_layout_del.setEnabled(selectItem.size() == 0 ? false : true);
		}

	}

	/** 图片发送消息失败 */
	private void sendImgFail()
	{
		handler.sendEmptyMessage(HANDL_SEND_MSG_FAIL);
	}

	/** 本次发送的消息信息，为了发送失败后再次发送的时候使用 */
	private ChattingInfo lastSendChattingInfo;
	/** 显示或隐藏批量删除界面 */
	private void showBulkDelView(boolean isShowdDel)
	{
		if (isShowdDel)
		{
			selectItem = new SparseArray<Long>();
			btn_back.setVisibility(View.INVISIBLE);
			btn_quitMulti.setVisibility(View.VISIBLE);
			ll_opera_more.setVisibility(View.VISIBLE);
			chat_layout_del.setEnabled(true);
			mChattingFooter.setVisibility(View.GONE);
			mClvList.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
			mClvList.setItemChecked(longClickPosition, true);
			selectItem.put(longClickPosition, mAdapter.getItem(longClickPosition).getSendTime());
			btn_shop.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		}
		else
		{
			selectItem = null;
			mClvList.clearChoices();
			mClvList.setChoiceMode(android.widget.ListView.CHOICE_MODE_NONE);
			btn_quitMulti.setVisibility(View.INVISIBLE);
			btn_back.setVisibility(View.VISIBLE);
			ll_opera_more.setVisibility(View.GONE);
			mChattingFooter.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(3);
			btn_shop.setVisibility(View.VISIBLE);
		}
		scrolToPosition();
	}

	/** 批量删除选中的消息 */
	private void bulkDeleteMsg()
	{

		if (selectItem.size() != 0)
		{
			new AnsycTaskHandler(this)
			{

				@Override
				protected Object onExecute() throws Exception
				{
					// 删除方法
					mDBOperate.bulkDeleteMsg(selectItem);
					int count = mMessagesList.size() - selectItem.size();
					mMessagesList = mDBOperate.getScrollMessageOfChattingInfo(0, count, mIUser.getClient_id(), mChatUser.getClient_id(), uniqueid);

					return null;
				}

				@Override
				protected void onSuccess(Object result)
				{
					firstVisiblePosition = mClvList.getFirstVisiblePosition();
					View view = mClvList.getChildAt(0);
					fromTop = (view == null) ? 0 : view.getTop();

					mAdapter.update(mMessagesList);
					mClvList.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					showBulkDelView(false);
				}
			}.start();
		}
	}


	/**
	 * An empty login token fails the image at once. Otherwise errcode "0" with a non-empty
	 * im_upload_token starts the upload, and every other code, empty token, network exception or
	 * parse error marks the image as failed.
	 */
	private void getUserImageToken(String token)
	{
		if (TextUtils.isEmpty(token)){
			Log.e(TAG,"token is empty!");
			sendImgFail();
		}else{
			HashMap<String,Object> mHashMap = new HashMap<String,Object>();
			mHashMap.put("token",token);
			HttpRequest.getInstance().request(Constant.IM_TOKEN_URL, "POST", mHashMap, this, new AsyncListener() {



				@Override
				public void onException(Object exceptionInfo)
				{
					sendImgFail();
				}

				@Override
				public void onComplete(String values)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(values);
						String errCode = jsonObject.getString("errcode");
						if (ERROR_CODE_0.equals(errCode)){
							im_upload_token = jsonObject.getJSONObject("data").getString("im_upload_token");
							if (TextUtils.isEmpty(im_upload_token)){
								Log.e(TAG,"im_upload_token is empty!");
								sendImgFail();
							}else{
								Log.e(TAG,"im_upload_token received");
								uploadImageBridevio();
							}
						}else if(ERROR_CODE_106.equals(errCode)){
							Log.e(TAG,"User login out!");
							sendImgFail();
						}else if(ERROR_CODE_4001.equals(errCode)){
							Log.e(TAG,"fail to get token!");
							sendImgFail();
						}
						else{
							Log.e(TAG,"errCode:"+errCode);
							sendImgFail();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						sendImgFail();
					}
				}

		});
		}
	}

	/**
	 * Uploads the file at upPath with the upload token. The response is read with the key
	 * "errorcode"; on "0" it sends the returned URL as an image message with a new current time
	 * and marks the last record as sent in the database. Progress arrives as total then current
	 * and goes to the handler.
	 */
	private void uploadImageBridevio(){
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", im_upload_token);
		HttpRequest.getInstance().doUpload(mContext, Constant.IM_UPLOAD_URL,param , upPath, new HttpRequest.OnUpLoadResult() {
			@Override
			public void onSuccess(String content) {
				System.out.println("onSuccess:"+content);
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("errorcode").equals("0")){
						String imgUrl = jsonObject.getJSONObject("data").getString("url");
						IMManager.getInstance().sendImageMessage("[图片]",imgUrl, System.currentTimeMillis(), mIUser, mChatUser);
						lastSendChattingInfo.setStatus(0);
						mDBOperate.updateChattingInfo(lastSendChattingInfo);
					}else{
						sendImgFail();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					sendImgFail();
				}
			}

			@Override
			public void onProgress(long total, long current, boolean isUploading) {
				System.out.println("total:"+total);

				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putLong("currentSize", current);
				bundle.putLong("totalSize", total);
				msg.setData(bundle);
				msg.what = HANDL_PROGRESS_IMG;
				handler.sendMessage(msg);
			}

			@Override
			public void onFail(String content) {
				Log.e("[CHAT_UPLOAD_FAILED]", content);
				sendImgFail();
			}
		});
	}

	/**
	 * Unregisters from the session and closes the chat database handle.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChattingSession.getinstance().deleteObserver(this);
		mDBOperate.close();
	}
}
