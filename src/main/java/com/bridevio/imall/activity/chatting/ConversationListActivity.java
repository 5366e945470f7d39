/*
 * Lists the store conversations kept in the chat database, each with its last message, and opens a
 * chat when a row is tapped. checkData rebuilds the list on every onResume. It also rebuilds it
 * whenever ChattingSession notifies this observer, so incoming messages refresh the screen while
 * it is alive. mUsersList is the same list handed to the adapter, which is why onItemClick can
 * index it by row position. The observer registered in onCreate is removed, and the database
 * handle closed, in onDestroy.
 */
package com.bridevio.imall.activity.chatting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.FriendsAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ChattingInfo;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.db.ChatDBUtil;
import com.bridevio.imall.util.ChattingSession;
import com.bridevio.imall.util.IMManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 会话列表（旧版界面）：聊天数据库中的店铺会话，最后一条消息和未读数；点击进入与该店铺的聊天
 */
public class ConversationListActivity extends BaseActivity implements Observer, View.OnClickListener,
		AdapterView.OnItemClickListener {

	Button btn_back;
	TextView tv_title, empty_conversation_tv;
	ListView mListView;
	FriendsAdapter mAdapter;
	ChatDBUtil mSqlDBOperate;
	/**
	 * Replaced as a whole by checkData. onItemClick reads it by row position, so it must stay the
	 * list last passed to the adapter.
	 */
	List<UserInfo> mUsersList = new ArrayList<UserInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_list);
		MyApplication.getInstance().addActivity(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("消息");
		empty_conversation_tv = (TextView) findViewById(R.id.empty_conversation_tv);
		mListView = (ListView) findViewById(R.id.friends_list);
		mListView.setOnItemClickListener(this);
		mAdapter = new FriendsAdapter(this);
		mAdapter.setLayoutInflater(getLayoutInflater());
		mListView.setAdapter(mAdapter);
		mSqlDBOperate = MyApplication.getInstance().getChatDB();
		ChattingSession.getinstance().addObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs before checkData, which reads the client id from IMManager's user info.
		IMManager.getInstance().checkIM(this);
		checkData();
	}

	/**
	 * 从数据库读取会话及各自的最后一条消息
	 */
	private void checkData() {
		mUsersList = mSqlDBOperate.getAllDataOfUserInfo();
		String client_id = IMManager.getInstance().getIUserInfo().getClient_id();
		for (UserInfo user : mUsersList) {
			// Each conversation is keyed by the client id followed by the store id, so client c1
			// and store 42 give the key c142.
			ChattingInfo chattingInfo = mSqlDBOperate.getLastMessage(client_id + user.getStoreId());
			// lastTime changes only when the last message has text; lastMsg is set either way and
			// may become null.
			if (chattingInfo.getInfo() != null) {
				user.setLastTime(chattingInfo.getDate());
			}
			user.setLastMsg(chattingInfo.getInfo());
		}
		mAdapter.update(mUsersList);
		mAdapter.notifyDataSetChanged();
		empty_conversation_tv.setVisibility(mUsersList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void update(Observable observable, Object data) {
		checkData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("recipients", mUsersList.get(position).getStoreId());
		bundle.putString("img", mUsersList.get(position).getAvater());
		bundle.putString("contact_user", mUsersList.get(position).getName());
		gotoActivityWithData(this, ChattingActivity.class, bundle, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChattingSession.getinstance().deleteObserver(this);
		mSqlDBOperate.close();
	}
}
