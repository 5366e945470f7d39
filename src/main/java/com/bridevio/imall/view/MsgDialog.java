/*
 * A pop-up of message actions whose delete, copy and forward rows are bound in onCreate. A click
 * is passed to the dialog's context, which must implement IDialogOnclickInterface, because onClick
 * casts it. setIfCopyShow works only after onCreate has run, since copyLayout is assigned there.
 */
package com.bridevio.imall.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bridevio.imall.activity.R;

/**
 * 信息显示Dialog
 */
public class MsgDialog extends Dialog implements View.OnClickListener{

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 删除布局
	 */
	private LinearLayout delLayout;
	/**
	 * Copy row; setIfCopyShow shows or hides it.
	 */
	private LinearLayout copyLayout;
	/**
	 * 转发布局
	 */
	private LinearLayout transmitLayout;
	private IDialogOnclickInterface dialogOnclickInterface;
	
	/**
	 * The context is kept because clicks are dispatched to it.
	 */
	public MsgDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog);
		delLayout=(LinearLayout) findViewById(R.id.txt_del_dialog);
		copyLayout=(LinearLayout) findViewById(R.id.txt_copy_dialog);
		transmitLayout=(LinearLayout) findViewById(R.id.txt_more_dialog);
		delLayout.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		transmitLayout.setOnClickListener(this);
	}
	
	public void setIfCopyShow(boolean isShow){
		if(isShow){
			copyLayout.setVisibility(View.VISIBLE);
		}else{
			copyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 控件点击事件，转交给上下文处理
	 */
	@Override
	public void onClick(View view) {
		// The cast runs on every click; a context that does not implement the interface throws
		// ClassCastException here.
		dialogOnclickInterface=(IDialogOnclickInterface) context;
		switch (view.getId()) {
		case R.id.txt_copy_dialog:
			dialogOnclickInterface.copyOnclick();
			break;
		case R.id.txt_del_dialog:
			dialogOnclickInterface.delOnclick();
			break;
		case R.id.txt_more_dialog:
			dialogOnclickInterface.moreOnclick();
			break;
		}
	}
	
	/**
	 * 信息显示接口
	 */
	public interface IDialogOnclickInterface{
		/**
		 * 删除
		 */
		public void delOnclick();
		/**
		 * 复制
		 */
		public void copyOnclick();
		/**
		 * 转发
		 */
		public void moreOnclick();
	}

}
