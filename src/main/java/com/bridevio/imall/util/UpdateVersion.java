/*
 * Runs the in-app update flow around a VersionDialog, which calls back into the callback methods
 * below. onDownBtnClick starts a thread running mdownApkRunnable. That thread streams the APK to
 * external storage and posts progress, completion or error messages to showDialogHandler, which
 * updates the dialog. interceptFlag is the stop signal shared between the two threads.
 * onInstallBtnClick checks the file's package name and signatures against the running app before
 * handing it to the installer.
 */
package com.bridevio.imall.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bridevio.imall.bean.Version;
import com.bridevio.imall.dialog.VersionDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateVersion implements VersionDialog.VersionDialogCallback {
	
	/**
	 * Message codes for showDialogHandler; the download thread sends DOWN_UPDATE, DOWN_OVER and
	 * DOWN_INTERNET_ERROR.
	 */
	public static final int TO_DOWN_VERSION = 1;
	public static final int DOWN_UPDATE = 2;
	public static final int DOWN_OVER = 3;
	public static final int DOWN_INTERNET_ERROR = 4;
	
	/**
	 * Joined to the SD card root for both download and install, and its parent folder must match
	 * the one the download creates.
	 */
	String saveFileName = "/Bridevio_Mall/Bridevio_Mall.apk";	 // 新apk保存到SDcard的相对路径
	Context mContext;
	private CommonUtil commonUtil;
	
	/**
	 * Percent written by the download thread and read by the handler when DOWN_UPDATE arrives.
	 */
	private int progress;
	String version_code = "";
	String version_content = "";
	String apk_url = "";
	VersionDialog versionDialog;
	Version version;
	
	/**
	 * 取消下载
	 */
	private boolean interceptFlag = false;
	
	public UpdateVersion(Context context,Version version){
		this.mContext = context;
		this.version = version;
		commonUtil = new CommonUtil(mContext);
		boolean upgradeFlag = true;
		// A value of "1" builds the dialog with upgradeFlag false; any other value, including
		// null, gives true.
		if("1".equals(version.getUpgrade())){
			/**
			 * 强制升级
			 */
			upgradeFlag = false;
			versionDialog = new VersionDialog(mContext,upgradeFlag);
		}else{
			/**
			 * 非强制升级
			 */
			versionDialog = new VersionDialog(mContext,upgradeFlag);
		}
		versionDialog.setCallback(this);
		versionDialog.setDownUI(version);
	}
	

    
    private boolean isShowDialog = false;
    
    public void showDialog() {
		isShowDialog = true;
    	versionDialog.show();
	}
    
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so UpdateVersion
	 * must be created on a thread that has one, normally the main thread, and messages are handled
	 * there.
	 */
	Handler showDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TO_DOWN_VERSION) {
				versionDialog.setDownUI(version);
				versionDialog.show();
			}else if(msg.what == DOWN_UPDATE){
				versionDialog.setProgressNum(progress);
			}else if(msg.what == DOWN_OVER){
				versionDialog.setDownedUI(version);
			}
			else if(msg.what == DOWN_INTERNET_ERROR){
				Toast.makeText(mContext, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private Thread downLoadThread;
	
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(version.getDownLoadPath());
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(commonUtil.getSDCardPath() +"/Bridevio_Mall/");
				if (!file.exists()) {
					// mkdir creates only this last level, so the SD card root must already exist.
					file.mkdir();
				}
				File apkFile = new File(commonUtil.getSDCardPath(), saveFileName);
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				for (;;) {
					int numread = is.read(buf);
					count += numread;
					// 用消息将下载的进度值发送给handler更新界面
					if (length > 0) {
						// Example: 1,024,000 of 2,048,000 bytes gives 50; when the server sends no
						// length, progress keeps its last value.
						progress = (int) (((float) count / length) * 100);
					}
					showDialogHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0) {
						// 下载完成通知安装
						showDialogHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
					// Checked after each write, so a cancel stops the loop without DOWN_OVER and
					// leaves a partial file.
					if(interceptFlag){
						break;
					}
				}
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				onCancelDownBtnClick();
				showDialogHandler.sendEmptyMessage(DOWN_INTERNET_ERROR);
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开始下载
	 */
	@Override
	public void onDownBtnClick() {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				isShowDialog = false;
				// Reset so that an earlier cancel does not stop this new download at once.
				interceptFlag = false;
				versionDialog.setDowningUI();
				downLoadThread = new Thread(mdownApkRunnable);
				downLoadThread.start();
			} else {
				Toast.makeText(mContext, "没有找到SD卡，请检查存储设备是否正常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 稍后再说
	 */
	@Override
	public void onCancelBtnClick() {
		isShowDialog = false;
		versionDialog.dismiss();
	}
	/**
	 * 取消下载
	 */
	@Override
	public void onCancelDownBtnClick() {
		try {
			isShowDialog = false;
			versionDialog.dismiss();
			interceptFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 立刻安装
	 */
	@Override
	public void onInstallBtnClick() {
		isShowDialog = false;
		versionDialog.dismiss();
		try {
			File apkfile = new File(commonUtil.getSDCardPath() + this.saveFileName);
			// A file that fails the signature check is deleted and nothing is launched; a missing
			// file does nothing.
			if (apkfile.exists() && !isSignedLikeThisApp(apkfile)) {
				apkfile.delete();
			} else if (apkfile.exists()) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK lets the installer start from a context that is not an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
				mContext.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private boolean isSignedLikeThisApp(File apkfile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An unparsable archive, no signatures or another package name all count as not
			// matching, as does any exception below.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 以后再说
	 */
	@Override
	public void onCancelInstallBtnClick() {
		isShowDialog = false;
		versionDialog.dismiss();
	}

	@Override
	public void onChangeShowDialog() {
		isShowDialog = false;
	}
	

}
