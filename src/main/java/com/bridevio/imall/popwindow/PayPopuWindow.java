/*
 * Shows a full-width bottom popup offering three payment choices and a cancel button. The
 * constructor inflates the layout and wires each button to this window's onClick. onClick passes
 * the stored position to the matching PayCallback method and then dismisses the popup. Callers
 * should call setPosition before a button is clicked, because position otherwise stays 0.
 */
package com.bridevio.imall.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridevio.imall.activity.R;

public class PayPopuWindow extends PopupWindow implements View.OnClickListener{

    private Activity mActivity;
    PayCallback mCallback;

    public PayPopuWindow(Activity context , PayCallback callback) {
        super(context);
        mActivity=context ;
        this.mCallback =callback;
        initView(context);
    }

    /**
     * Set by setPosition and passed unchanged to each callback; it defaults to 0.
     */
    int position;
    public void setPosition(int position){
        this.position=position;
    }
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_pay, null);
        view.findViewById(R.id.tv_alipay).setOnClickListener(this);
        view.findViewById(R.id.tv_wx).setOnClickListener(this);
        view.findViewById(R.id.tv_unionpay).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        setContentView(view);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setAnimationStyle(R.style.AnimBottom);//动画效果
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());

        //设置弹出窗体可点击
        this.setTouchable(true);
        //设置弹出窗体以外触发事件
        this.setOutsideTouchable(false);

    }


    @Override
    public void onClick(View v) {
        // Each payment button notifies the callback before dismissing, so the callback runs while
        // the popup is still showing; cancel only dismisses, and unmatched ids do nothing.
        switch (v.getId()) {
            case R.id.tv_alipay:
                mCallback.AliPay(position);
                dismiss();
                break;
            case R.id.tv_wx:
                mCallback.WXPay(position);
                dismiss();
                break;
            case R.id.tv_unionpay:
                mCallback.UnionPay(position);
                dismiss();
                break;
            case R.id.btn_cancel:// 取消
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the opener; each method receives the position last given to setPosition.
     */
    public interface PayCallback {
        // 返回实际位置
        void AliPay(int position);
        void WXPay(int position);
        void UnionPay(int position);
    }
}
