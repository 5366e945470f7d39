/*
 * Drives a settings screen: SMS and image-download switches, share, cache clearing, about,
 * password change, logout, account unbinding, and an app update flow. On creation it wires the
 * views and dialogs, then posts a check-update request. Its result, like those of the SMS, logout
 * and unbind requests, returns through sendToHandler to the main handler. If the server reports a
 * higher version level, tapping the version row opens VersionDialog through showDialogHandler. Its
 * download button starts a background thread that writes the APK to external storage and reports
 * progress to that dialog, and installing starts only after the file matches this app's package
 * name and signatures.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.Version;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.dialog.VersionDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.SharePopuWindow;
import com.bridevio.imall.service.UpdateVersionService;
import com.bridevio.imall.util.CommonUtil;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for view clicks on the rows and buttons, for confirmation of the logout TipDialog, and
 * for the VersionDialog buttons that step through the update flow.
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener, TipDialog.TipCallback,
		VersionDialog.VersionDialogCallback {
	Button btn_back;
	Button btn_exit;// 退出登录
	UpdateVersionService updateVersionService;
	/**
	 * Filled only by a successful check-update response; while null, checkVersion changes nothing
	 * and isUpdate stays false.
	 */
	Version version;
	Button btn_sms;// 短信开关
	Button btn_2g3g;// 非wifi下图片显示开关
	TextView tv_title, tv_right;
	RelativeLayout layout_verson;// 版本更新
	RelativeLayout layout_about, layout_clear, layout_update_password,
			layout_share;// 关于我们
	TextView tv_version_tip;// 是否有新版本
	private SharePopuWindow sharePopuWindow;
	private CommonUtil commonUtil;
	private Thread downLoadThread;
	/**
	 * Percentage from 0 to 100, written by the download thread and read by showDialogHandler on
	 * DOWN_UPDATE.
	 */
	private int progress;
	private boolean flag;
	/**
	 * These codes mean different things in the two handlers: in handler, TO_DOWN_VERSION is logout
	 * done, DOWN_UPDATE is run checkVersion and DOWN_OVER is SMS setting saved; in
	 * showDialogHandler they drive the update dialog.
	 */
	public static final int DOWN_UPDATE = 2;
	public static final int DOWN_OVER = 3;
	public static final int DOWN_INTERNET_ERROR = 4;
	public static final int TO_DOWN_VERSION = 1;
	/**
	 * Appended to commonUtil.getSDCardPath(); the download writes this path and the install step
	 * reads the same one.
	 */
	String saveFileName = "/Sample_Mall/Sample_Mall.apk"; // apk路径
	/**
	 * Raw fields of the check-update response; version_code must parse as an int, or the whole
	 * response is dropped in the catch block.
	 */
	String version_code = "";
	String version_content = "";
	String apk_url = "";
	/** 版本更新对话框 */
	VersionDialog versionDialog;
	/** 通用对话框 */
	TipDialog tipDialog;
	/** 是否显示升级对话框 */
	private boolean isShowDialog = false;
	/** 用户是否取消下载 */
	private boolean interceptFlag = false;
	/**
	 * Set only by checkVersion; decides whether the version row opens the update dialog or shows
	 * the already-latest toast.
	 */
	private boolean isUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		mContext = this;
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		// Read before initSMSSwitch runs, since that method needs both this value and btn_sms.
		sms = MyApplication.getInstance().getSharedPreferences()
				.getBoolean("send_sms");
		btn_sms = (Button) findViewById(R.id.btn_sms);
		btn_sms.setOnClickListener(this);
		initSMSSwitch();

		btn_2g3g = (Button) findViewById(R.id.btn_2g3g);
		btn_2g3g.setOnClickListener(this);
		tv_version_tip = (TextView) findViewById(R.id.tv_version_tip);
		String versionString = CommonUtil.getVersionName(this);
		tv_version_tip.setText(versionString);
		layout_verson = (RelativeLayout) findViewById(R.id.layout_verson);
		layout_verson.setOnClickListener(this);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		layout_about.setOnClickListener(this);
		layout_clear = (RelativeLayout) findViewById(R.id.layout_clear);
		layout_clear.setOnClickListener(this);
		layout_update_password = (RelativeLayout) findViewById(R.id.layout_update_password);
		layout_update_password.setOnClickListener(this);
		layout_share = (RelativeLayout) findViewById(R.id.layout_share);
		layout_share.setOnClickListener(this);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		btn_unbind_wechat = (Button) findViewById(R.id.btn_unbind_wechat);
		btn_unbind_wechat.setOnClickListener(this);
		sharePopuWindow = new SharePopuWindow(SettingActivity.this);
		commonUtil = new CommonUtil(SettingActivity.this);
		versionDialog = new VersionDialog(SettingActivity.this, true);
		versionDialog.setCallback(this);
		tipDialog = new TipDialog(SettingActivity.this, Effectstype.Shake, true);
		tipDialog.setCallback(this);
		tipDialog.setStatus(0, "确定退出登录？", 0, 0);
		// An empty stored token means nobody is logged in, so the logout button is hidden.
		if ("".equals(MyApplication.getInstance().getSharedPreferences()
				.getString("token")))
			btn_exit.setVisibility(View.GONE);
		tv_testMode = (TextView) findViewById(R.id.tv_test_mode);
		tv_testMode.setOnClickListener(this);
		if (Constant.openTestMode)
			tv_testMode.setVisibility(View.VISIBLE);
		else
			tv_testMode.setVisibility(View.GONE);
		// Runs last because its result ends in checkVersion, which writes tv_version_tip.
		getCocaVersion();

	}

	Button btn_unbind_wechat;
	TextView tv_testMode;
	private boolean sms = false;
	/**
	 * Kept only in memory; each click flips it and swaps the button background.
	 */
	private boolean downloadPic = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.layout_update_password:
			MobclickAgent.onEvent(this, "change_password");// umeng
			// With no token the login screen opens with request code 1, which onActivityResult
			// checks.
			if ("".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("token")))
				gotoActivityForResult(SettingActivity.this,
						LoginActivity.class, 1, false);
			else {
				Bundle bundle = new Bundle();
				bundle.putString("type", "change_password");
				gotoActivityWithData(this, UpdatePasswordActivity.class,
						bundle, false);
			}
			break;
		case R.id.btn_sms:
			MobclickAgent.onEvent(this, "Receive_sms");// umeng
			// When logged in, the server is asked first and the switch flips only on success, in
			// handler case DOWN_OVER, which also saves send_sms; when logged out it flips locally
			// and is not saved.
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("token")))
				doChangeSendSMSSatus();
			else {
				sms = !sms;
				initSMSSwitch();
			}
			break;
		case R.id.btn_2g3g:
			MobclickAgent.onEvent(this, "mobile_network_download_picture");// umeng
			if (downloadPic) {
				downloadPic = !downloadPic;
				btn_2g3g.setBackgroundResource(R.drawable.swich_on);

			} else {
				downloadPic = !downloadPic;
				btn_2g3g.setBackgroundResource(R.drawable.swich_off);
			}

			break;

		case R.id.layout_share:
			MobclickAgent.onEvent(this, "share");// umeng
			sharePopuWindow
					.setData(
							"示例汽配商城",
							"示例汽配商城客户端完美融合全国众多汽配厂商，轮胎、机油均厂价正品直销，全国专业安装，７天无理由退换。",
							Constant.HOST + "/h5/index.php?act=fc_mall_app_release",
							"");
			sharePopuWindow.showAtLocation(
					this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_clear:
			MobclickAgent.onEvent(this, "Clear_cache");// umeng
			ToastUtil.showToast(SettingActivity.this, "正在清除，请稍后...");
			// Waits three seconds on a worker thread, then shows the completion toast; nothing is
			// deleted here.
			new Thread() {
				public void run() {
					try {
						sleep(3000);
						ToastUtil.showToast(SettingActivity.this, "清除完成");
					} catch (Exception e) {

					}
				}
			}.start();
			break;
		case R.id.layout_verson:
			MobclickAgent.onEvent(this, "updates");// umeng
			// isUpdate is true only after checkVersion saw a higher server level, so version is
			// set when the dialog is filled.
			if (isUpdate)
				bindService();// 显示升级对话框
			else
				ToastUtil.showToast(SettingActivity.this, "已经是最新版本了");
			break;
		case R.id.layout_about:
			MobclickAgent.onEvent(this, "about_bridevio");// umeng
			gotoActivity(SettingActivity.this, AboutActivity.class, false);
			break;
		case R.id.tv_test_mode:
			showEnvironmentSetting();
			break;
		case R.id.btn_exit:
			MobclickAgent.onEvent(this, "singout");// umeng
			tipDialog.show();
			break;
		case R.id.btn_unbind_wechat:
			// A separate dialog with its own callback, so confirming here runs the unbind request
			// rather than setStatus and logout.
			TipDialog tipDialog = new TipDialog(SettingActivity.this,
					Effectstype.Shake, true);
			tipDialog.setCallback(new TipDialog.TipCallback() {
				@Override
				public void setStatus(int type, int num2, int num3) {
					requestUnBindWechat();
				}
			});
			tipDialog.setStatus(0, "确定要解绑微信?", 0, 0);
			tipDialog.show();
			break;
		}
	}

	/**
	 * Posts the unbind request; outcomes go through sendToHandler as code 0 (toast, hide loading)
	 * or 106, and exitChat runs after any parseable response whatever its errcode.
	 */
	private void requestUnBindWechat() {
		showLoading();
		final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "register/unbind_user_platform", "POST",
				mHashMap, SettingActivity.this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0"))
								sendToHandler(0, "解绑成功");
							else if (jsonObject.getString("errcode").equals(
									"106"))
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							else
								sendToHandler(0, jsonObject.getString("errmsg"));
							MyApplication.getInstance().exitChat();
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解绑失败");
						}
					}
				});

	}

	/**
	 * if_accept_msg carries sms as it stands before the flip: true sends "1", false sends "0".
	 * Success arrives as DOWN_OVER, which flips sms, redraws the switch and stores send_sms.
	 */
	private void doChangeSendSMSSatus() {
		showLoading();
		final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		if (!sms)
			mHashMap.put("if_accept_msg", "0");
		else
			mHashMap.put("if_accept_msg", "1");
		mHashMap.put("api_version", "1.550");
		Log.e("hash", mHashMap.toString());
		HttpRequest.getInstance().request(
				Constant.server_url + "usercenter/set_if_accept_msg", "POST",
				mHashMap, SettingActivity.this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0"))
								sendToHandler(DOWN_OVER,
										jsonObject.getString("errmsg"));
							else if (jsonObject.getString("errcode").equals(
									"106"))
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							else
								sendToHandler(0, jsonObject.getString("errmsg"));
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the login started from the password row; result code 2 shows the
		// logout button again.
		if (requestCode == 1 && resultCode == 2)
			btn_exit.setVisibility(View.VISIBLE);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only posts TO_DOWN_VERSION to showDialogHandler, which fills the dialog from version and
	 * shows it; no service is bound.
	 */
	private void bindService() {
		showDialogHandler.sendEmptyMessage(TO_DOWN_VERSION);
	}

	@Override
	public void setStatus(int status, int type, int num3) {
		exitLogin();
	}

	/**
	 * Asks the server for the latest release. On errcode 0 it builds version from the data fields
	 * download, level, description, force_upgrade and latest_version, then posts DOWN_UPDATE so
	 * checkVersion runs on the handler's thread. A missing key or a non-numeric level throws, is
	 * caught and posts code 0 with an empty message.
	 */
	private void getCocaVersion() {
		final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("push_platform", "fengche");
		mHashMap.put("registration_id", MyApplication.getInstance()
				.getSharedPreferences().getString("device_id"));
		mHashMap.put("os_type", "android");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "index/check_update", "POST", mHashMap,
				SettingActivity.this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "");
					}

					@Override
					public void onComplete(String values) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								apk_url = jsonObject.getJSONObject("data")
										.getString("download");
								version_code = jsonObject.getJSONObject("data")
										.getString("level");
								version_content = jsonObject
										.getJSONObject("data").getString(
												"description");
								if (apk_url != null) {
									version = new Version();
									version.setVersion(Integer
											.parseInt(version_code));
									version.setVersionMessage(version_content);
									// 点击确认下载之后调用的地址
									version.setDownLoadPath(apk_url);
									// 客户端是否需要升级
									version.setUpgrade(jsonObject.getJSONObject(
											"data").getString("force_upgrade"));
									version.setVersionCode(jsonObject
											.getJSONObject("data").getString(
													"latest_version"));
									sendToHandler(DOWN_UPDATE, "");
								} else
									sendToHandler(0, "");
							} else if (jsonObject.getString("errcode").equals(
									"106"))
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							else
								sendToHandler(0, "");
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "");
						}
					}
				});

	}

	/**
	 * Any outcome except errcode 106 posts TO_DOWN_VERSION: a network exception, errcode 0,
	 * another code or an unparsable body. So local login data is cleared even when the server call
	 * fails.
	 */
	private void exitLogin() {
		showLoading();
		final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("push_platform", "fengche");
		mHashMap.put("registration_id", MyApplication.getInstance()
				.getSharedPreferences().getString("device_id"));
		mHashMap.put("os_type", "android");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "usercenter/logout", "POST", mHashMap,
				SettingActivity.this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(TO_DOWN_VERSION, "退出成功");
						MyApplication.getInstance().exitChat();
					}

					@Override
					public void onComplete(String values) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0"))
								sendToHandler(TO_DOWN_VERSION, "退出成功");
							else if (jsonObject.getString("errcode").equals(
									"106"))
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							else
								sendToHandler(TO_DOWN_VERSION, "退出成功");
							MyApplication.getInstance().exitChat();
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(TO_DOWN_VERSION, "退出成功");
							MyApplication.getInstance().exitChat();
						}
					}
				});

	}

	/**
	 * Built on the thread that constructs the activity, so sendToHandler moves network callback
	 * results onto it before they touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_DOWN_VERSION:// 退出成功
				// Clears the saved credentials and the static user fields, returns result code 3
				// to the caller and leaves the screen.
				ToastUtil.showToast(SettingActivity.this, msg.obj.toString());
				hideLoading();
				MyApplication.getInstance().getSharedPreferences()
						.setString("username", "");
				MyApplication.getInstance().getSharedPreferences()
						.setString("password", "");
				MyApplication.getInstance().getSharedPreferences()
						.setString("token", "");
				Constant.TOKEN = "";
				Constant.USER_HEAD = "";
				Constant.USER_ID = "";
				Constant.USER_NAME = "";
				Constant.USER_PHONE = "";
				setResult(3);
				onBackPressed();
				break;
			// Errcode 106 from any of the requests opens LoginActivity through
			// gotoActivityWithFinishOtherAll.
			case 106:
				gotoActivityWithFinishOtherAll(SettingActivity.this,
						LoginActivity.class, false);
				break;
			case 0:
				// msg.obj must not be null; each sendToHandler call passes a string, sometimes an
				// empty one.
				ToastUtil.showToast(SettingActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case DOWN_UPDATE:// 检查新版本
				checkVersion();
				break;
			case DOWN_OVER:
				hideLoading();
				sms = !sms;
				initSMSSwitch();
				MyApplication.getInstance().getSharedPreferences()
						.setBoolean("send_sms", sms);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Addresses the main handler only; the update dialog messages go straight to
	 * showDialogHandler.
	 */
	public void sendToHandler(int what, String obj) {
		Message message = handler.obtainMessage();
		message.obj = obj;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * A false value draws swich_on and a true value draws swich_off.
	 */
	private void initSMSSwitch() {
		if (!sms)
			btn_sms.setBackgroundResource(R.drawable.swich_on);
		else
			btn_sms.setBackgroundResource(R.drawable.swich_off);
	}

	// 判断是否有新版本
	private void checkVersion() {
		// Compares the installed versionCode with the server level. Installed 12 against level 13
		// sets isUpdate and changes the tip text; 13 against 13 leaves the tip showing the version
		// name.
		try {
			if (version != null) {
				int vesion = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionCode;
				if (vesion < version.getVersion()) {
					tv_version_tip.setText("发现新版本");
					isUpdate = true;
				} else
					isUpdate = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载app版本对应的apk
	private Runnable mdownApkRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs on downLoadThread, started by onDownBtnClick. It reads the stream in 1024-byte
			// chunks, posts DOWN_UPDATE after each read, and posts DOWN_OVER when a read returns 0
			// or less. Setting interceptFlag ends the loop after the current write.
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(version.getDownLoadPath());
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// Is -1 when the server sends no length; progress then keeps its old value.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(commonUtil.getSDCardPath() + saveFileName)
						.getParentFile();
				if (!file.exists())
					file.mkdirs();
				File apkFile = new File(commonUtil.getSDCardPath(), saveFileName);
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					if (length > 0) {
						// Example: length 2,048,000 and count 1,024,000 give 50.
						progress = (int) (((float) count / length) * 100);
					}
					// 更新进度
					showDialogHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0) {
						// 下载完成通知安装
						showDialogHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);
				fos.close();
				is.close();

			} catch (Exception e) {
				// A failure dismisses the dialog through the cancel path, then posts the network
				// error toast.
				e.printStackTrace();
				onCancelDownBtnClick();
				showDialogHandler.sendEmptyMessage(DOWN_INTERNET_ERROR);
			} finally {
				// Also runs after the closes inside the try; closeQuietly skips nulls.
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null)
					conn.disconnect();
			}
		}

	};

	/**
	 * Updates the version dialog both for the check result (TO_DOWN_VERSION) and for the progress
	 * and completion messages from the download thread.
	 */
	Handler showDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == TO_DOWN_VERSION) {
				versionDialog.setDownUI(version);
				versionDialog.show();
			} else if (msg.what == DOWN_UPDATE)
				versionDialog.setProgressNum(progress);
			else if (msg.what == DOWN_OVER)
				versionDialog.setDownedUI(version);
			else if (msg.what == DOWN_INTERNET_ERROR)
				Toast.makeText(SettingActivity.this, "下载失败，请检查网络",
						Toast.LENGTH_SHORT).show();
		};
	};

	/** 点击确定下载按钮 */
	@Override
	public void onDownBtnClick() {
		// Needs mounted external storage. interceptFlag is reset before the thread starts, so an
		// earlier cancel does not end the new download at once.
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				isShowDialog = false;
				interceptFlag = false;
				versionDialog.setDowningUI();
				// 下载文件
				downLoadThread = new Thread(mdownApkRunnable);
				downLoadThread.start();
			} else
				Toast.makeText(SettingActivity.this, "没有找到SD卡，请检查存储设备是否正常",
						Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 点击暂不升级按钮 */
	@Override
	public void onCancelBtnClick() {
		isShowDialog = false;
		versionDialog.dismiss();
	}

	/** 点击取消下载按钮 */
	@Override
	public void onCancelDownBtnClick() {
		// Setting interceptFlag makes the download loop stop after its current chunk; the partial
		// file stays on disk.
		try {
			isShowDialog = false;
			versionDialog.dismiss();
			interceptFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 点击立刻安装按钮 */
	@Override
	public void onInstallBtnClick() {
		isShowDialog = false;
		versionDialog.dismiss();
		try {
			// Reads the path the download wrote; if no file is there, nothing happens.
			File file = new File(commonUtil.getSDCardPath() + saveFileName);
			if (file.exists()) {
				// A package that fails the check is deleted, so the next attempt needs a fresh
				// download.
				if (!isSignedAsThisApp(file)) {
					file.delete();
					Toast.makeText(SettingActivity.this, "安装包校验失败，请重新下载",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(
						Uri.parse("file://" + file.toString()),
						"application/vnd.android.package-archive");
				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 安装包的包名与签名须与当前应用一致 */
	private boolean isSignedAsThisApp(File apk)
			throws PackageManager.NameNotFoundException {
		// Rejects the archive when it cannot be parsed, has no signatures or names another
		// package. The sets compare signatures in any order: own {A,B} with archive {B,A} passes,
		// while {A} against {A,B} fails.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName))
			return false;
		PackageInfo own = pm.getPackageInfo(getPackageName(),
				PackageManager.GET_SIGNATURES);
		// Without signatures of its own there is nothing to match, so the archive is refused.
		if (own.signatures == null || own.signatures.length == 0)
			return false;
		return new HashSet<Signature>(Arrays.asList(own.signatures))
				.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
	}

	/** 点击暂不安装按钮 */
	@Override
	public void onCancelInstallBtnClick() {
		isShowDialog = false;
		versionDialog.dismiss();
	}

	@Override
	public void onChangeShowDialog() {
		isShowDialog = false;
	}

	private void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached only from tv_testMode, which is visible only while Constant.openTestMode is true.
	 */
	private void showEnvironmentSetting() {
		Intent intent = new Intent(this, TestModeActivity.class);
		startActivity(intent);
	}

}
