/*
 * A dialog that takes the user through an app update in three stages: an offer to download,
 * download progress, and an offer to install. Each of setDownUI, setDowningUI and setDownedUI
 * shows one of three layers and hides the other two, so the caller moves between stages by calling
 * them in that order. Button clicks go through onClick to a VersionDialogCallback. Both onClick
 * and dismiss call that callback without a null check, so setCallback has to come before either.
 */
package com.bridevio.imall.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.Version;
import com.umeng.analytics.MobclickAgent;

public class VersionDialog extends BaseDialog implements View.OnClickListener {
	VersionDialogCallback mCallback;
	Context context;
	
	/**
	 * Receives the dialog's events: onClick calls the download, cancel and install methods, and
	 * dismiss calls onChangeShowDialog.
	 */
	public interface VersionDialogCallback {
		void onDownBtnClick();

		void onInstallBtnClick();

		void onCancelBtnClick();

		void onCancelDownBtnClick();

		void onCancelInstallBtnClick();
		
		void onChangeShowDialog();
	}

	/**
	 * InitUI runs here, so every view field is set before any set*UI call. When isCancel is false,
	 * the dialog cannot be cancelled and its cancel button is hidden.
	 */
	public VersionDialog(Context context, boolean isCancel) {
		super(context);
		this.context = context;
		InitUI(isCancel);
	}

	public void setCallback(VersionDialogCallback mCallback) {
		this.mCallback = mCallback;
	}

	RelativeLayout titleLayer;
	RelativeLayout contentLayer;
	RelativeLayout downLayer;
	RelativeLayout downingLayer;
	RelativeLayout installLayer;

	TextView vTitle, vUpdateContent, vUpdateVersionCode;
	ProgressBar vDownProgress;
	Button vDownBtn, vCancelBtn, vInstallBtn;

	/**
	 * The layout is inflated without a parent, so its root layout params are not used and lp
	 * (wrap_content in both directions) is applied by addContentView. All three buttons route
	 * their clicks to this dialog's onClick.
	 */
	private void InitUI(boolean isCancel) {
		View v = getLayoutInflater().inflate(R.layout.dialog_version, null);
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.titleLayer = (RelativeLayout) v.findViewById(R.id.version_update_title_layer);
		this.contentLayer = (RelativeLayout) v.findViewById(R.id.version_update_content_layer);
		this.downLayer = (RelativeLayout) v.findViewById(R.id.version_update_to_down_layer);
		this.downingLayer = (RelativeLayout) v.findViewById(R.id.version_update_down_layer);
		this.installLayer = (RelativeLayout) v.findViewById(R.id.version_update_install_layer);

		this.vTitle = (TextView) v.findViewById(R.id.version_update_title);
		this.vUpdateContent = (TextView) v.findViewById(R.id.version_update_content);

		this.vDownProgress = (ProgressBar) v.findViewById(R.id.vesion_update_down_progress);
		this.vUpdateVersionCode = (TextView) v.findViewById(R.id.version_update_code);
		this.vDownBtn = (Button) v.findViewById(R.id.down_btn);
		this.vLine = (TextView) v.findViewById(R.id.line);
		this.vCancelBtn = (Button) v.findViewById(R.id.cancel_btn);
		this.vInstallBtn = (Button) v.findViewById(R.id.install_btn);

		vDownBtn.setOnClickListener(this);
		vCancelBtn.setOnClickListener(this);
		vInstallBtn.setOnClickListener(this);

		addContentView(v, lp);
		setCancelable(isCancel);
		if (!isCancel)
			vCancelBtn.setVisibility(View.GONE);
	}

	TextView vLine;

	/**
	 * A null version only switches the layers. It leaves the message text and the cancel button as
	 * they were.
	 */
	public void setDownUI(Version cocaVersion) {
		vTitle.setText("发现新版本啦");
		downLayer.setVisibility(View.VISIBLE);
		downingLayer.setVisibility(View.GONE);
		installLayer.setVisibility(View.GONE);
		// An upgrade value of "1" hides both the cancel button and the vLine divider.
		if (cocaVersion != null && "1".equals(cocaVersion.getUpgrade())) {
			vCancelBtn.setVisibility(View.GONE);
			vLine.setVisibility(View.GONE);
		}
		if (cocaVersion != null) {
			// Only a non-empty message is parsed as HTML. A null or empty message goes straight to
			// setText, which leaves the text view blank.
			if(cocaVersion.getVersionMessage()!=null&&!"".equals(cocaVersion.getVersionMessage())){
				vUpdateContent.setText(Html.fromHtml(cocaVersion.getVersionMessage()));
			}else{
				vUpdateContent.setText(cocaVersion.getVersionMessage());
			}
		}
	}

	/**
	 * Resetting the bar to 0 means a repeated download starts from an empty bar rather than from
	 * the last value.
	 */
	public void setDowningUI() {
		vTitle.setText("版本更新");
		downingLayer.setVisibility(View.VISIBLE);
		downLayer.setVisibility(View.GONE);
		installLayer.setVisibility(View.GONE);
		vDownProgress.setProgress(0);
	}

	/**
	 * The version must not be null. For example, a version code of 12 is shown after the prefix as
	 * "v12".
	 */
	public void setDownedUI(Version version) {
		vTitle.setText("下载完成");
		vUpdateVersionCode.setText("版本号 v" + version.getVersionCode());
		installLayer.setVisibility(View.VISIBLE);
		downingLayer.setVisibility(View.GONE);
		downLayer.setVisibility(View.GONE);
	}

	/**
	 * The value is passed to the bar unchanged, so the caller must scale it to the bar's maximum.
	 */
	public void setProgressNum(int progress) {
		vDownProgress.setProgress(progress);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		// A download click first records the "updates" analytics event and then notifies the
		// callback.
		if (v.getId() == R.id.down_btn) {
			MobclickAgent.onEvent(context, "updates");//友盟记录
			mCallback.onDownBtnClick();
		} else if (v.getId() == R.id.cancel_btn) {
			mCallback.onCancelBtnClick();
		} else if (v.getId() == R.id.install_btn) {
			mCallback.onInstallBtnClick();
		}
	}
	
	/**
	 * The callback is told before the dialog actually closes.
	 */
	@Override
	public void dismiss(){
		mCallback.onChangeShowDialog();
		super.dismiss();
	}
}
