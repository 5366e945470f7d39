/*
 * Exit confirmation dialog: the constructor inflates the tip layout and wires both buttons,
 * setStatus replaces the prompt text, and a tap on yes notifies the Callback before the dialog
 * closes, while cancel just closes it.
 */
package com.bridevio.imall.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidlibrary.app.dialog.SystemAlertDialog;
import com.bridevio.imall.activity.R;

public class IMExitDialog extends SystemAlertDialog implements View.OnClickListener{
	TextView cancel;
	TextView yes;

	TextView tip;
    String id;
    Context context;
    /**
     * Stored as given by the constructor; it is called only from a yes tap.
     */
    Callback mCallback;

    public IMExitDialog(Context context,Callback callback) {
        super(context);
        this.context = context;
        this.mCallback = callback;
        // Runs last in the constructor, so tip, cancel and yes exist before any caller can use
        // setStatus.
        initUI();
    }
    
    public void setStatus(String str){
        tip.setText(str);
    }
    
    public void initUI() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; the wrap_content params below size it when it is added.
        View v = inflater.inflate(R.layout.dialog_tip, null, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tip = (TextView) v.findViewById(R.id.tip_tv);

        cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        yes = (TextView) v.findViewById(R.id.yes);
        yes.setOnClickListener(this);
        addContentView(v, lp);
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
            // Cancel only dismisses and reports nothing to the callback.
            case R.id.cancel:
                this.dismiss();
                break;
            case R.id.yes:
                // exit() runs before dismiss(), so the callback is invoked while the dialog is
                // still showing.
                mCallback.exit();
                this.dismiss();
                break;
        }
    }

    public interface Callback {
    	public void exit();
    }
}
