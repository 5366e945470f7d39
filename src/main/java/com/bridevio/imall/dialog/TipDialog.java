/*
 * Animated confirmation dialog: the three-argument constructor builds the tip layout, and each
 * time the dialog shows, it plays the chosen Effectstype animation on the root layout. setStatus
 * stores three ints along with the prompt text; a yes tap hands those ints to TipCallback before
 * dismissing, while cancel only dismisses.
 */
package com.bridevio.imall.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.R;

/**
 * 提示Dialog
 * 
 */
public class TipDialog extends BaseDialog implements View.OnClickListener {

	TextView cancel;
	TextView yes;
	TextView tip;
	Context context;
	TipCallback mCallback = null;
	String id;
	int num1;
	int num2;
	int num3;
	RelativeLayout ll_main;
	boolean isHide;
	Effectstype effectstype;
	private int mDuration = -1;

	/**
	 * Applies the dialog_tran theme but builds no views, so tip, yes and cancel stay null;
	 * setRightText and setLeftText check for that.
	 */
	public TipDialog(Context context, int theme) {
        super(context, R.style.dialog_tran);
    }

	public TipDialog(Context context, Effectstype effect,boolean isCancel) {
		super(context);
		this.context = context;
		this.effectstype = effect;
		initUI(isCancel);
	}
	
	public void setHideCancel(boolean hide){
		this.isHide = hide;
		cancel.setVisibility(View.GONE);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that both window dimensions are set to wrap the content.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
    }
	
	public void setStatus(int num1, String str, int num2, int num3) {
		this.num1 = num1;
		this.num2 = num2;
		this.num3 = num3;
		tip.setText(str);
	}

	public void setCallback(TipCallback callback) {
		mCallback = callback;
	}

	public void initUI(boolean isCancel) {
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_tip, null, false);
		ll_main = (RelativeLayout) v.findViewById(R.id.ll_main);
		tip = (TextView) v.findViewById(R.id.tip_tv);
		cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		yes = (TextView) v.findViewById(R.id.yes);
		yes.setOnClickListener(this);
		// Uses setContentView, not addContentView, so this layout replaces the window content;
		// isCancel decides whether a back press can close it.
		setContentView(v);
		setCancelable(isCancel);
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Slidetop is the default when no effect was passed, and the animation reruns on
				// every show.
				if (effectstype == null) {
					effectstype = Effectstype.Slidetop;
				}
				start(effectstype);
			}
		});
	}

	private void start(Effectstype type) {
		com.bridevio.dialog.BaseEffects animator = type.getAnimator();
		// -1 keeps the animator's own duration; any other value is applied as its absolute value,
		// so -300 becomes 300.
		if (mDuration != -1) {
			animator.setDuration(Math.abs(mDuration));
		}
		animator.start(ll_main);
	}

	/**
	 * Adds an extra content view to the dialog.
	 * 
	 * @param view
	 *            the content
	 * @param params
	 *            the layout params
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			this.dismiss();
			break;
		case R.id.yes:
			// Needs setCallback first; passes back the ints stored by the latest setStatus, or
			// zeros if setStatus was never called.
			mCallback.setStatus(num1, num2, num3);
			this.dismiss();
			break;
		}
	}
	
	public void setRightText(String str){
		if(yes != null){
			yes.setText(str);
		}
	}
	
	public void setLeftText(String str){
		if(cancel != null){
			cancel.setText(str);
		}
	}

	public interface TipCallback {
		public void setStatus(int num1, int num2, int num3);
	}
}
