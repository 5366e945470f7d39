/*
 * Static builders for one-shot dialogs, each creating a translucent Dialog from a layout, setting
 * its texts, showing it and wiring its buttons. Results go out through MyDialogInterface:
 * DialogControl uses the callback passed in, while DialogRegion and showInvoiceDialog cast the
 * Context itself to that interface. DialogControl collects a password and passes it on only once
 * its length checks pass.
 */
package com.bridevio.imall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.util.ToastUtil;

public class SetPasswordDialog {
	/**
	 * The dialog is not cancelable, so it closes only through its buttons. type true hides the
	 * lla_cancel layout, and empty button labels keep the layout's defaults.
	 */
	public static void DialogControl(final Context mcContext,String hint, String title,
			 String str_btn_ok ,String str_btn_cancel, boolean type,
			final MyDialogInterface myDialogCallback) {
		try {
			final Dialog dialogControl = new Dialog(mcContext,
					R.style.translucent);
			dialogControl.setContentView(R.layout.dialog_withdrawal);
			// 设置点击外部不可取消 防止点击的时候 dialog消失;
			dialogControl.setCancelable(false);
			LinearLayout lla_cancel = (LinearLayout) dialogControl
					.findViewById(R.id.lla_cancel);
			TextView tv_title = (TextView) dialogControl
					.findViewById(R.id.tv_title);
			final EditText edt_withdrawal=(EditText) dialogControl.findViewById(R.id.edt_withdrawal);
			Button btn_determine = (Button) dialogControl
					.findViewById(R.id.btn_determine);
			Button btn_cancel = (Button) dialogControl
					.findViewById(R.id.btn_cancel);
			edt_withdrawal.setHint(hint);
			
			// Drops an insertion whose text is exactly one space and shows a toast; returning null
			// keeps every other edit as typed.
			edt_withdrawal.setFilters(new InputFilter[] { new InputFilter() {
			    @Override
			    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			        if (source.toString().equals(" ")) {
			        	ToastUtil.showToast(mcContext, "密码不能为空格!");
			            return "";
			        }
			        return null;

			    }
			} });
			tv_title.setText(title);
			if (!TextUtils.isEmpty(str_btn_ok))
				btn_determine.setText(str_btn_ok);
			if (!TextUtils.isEmpty(str_btn_cancel))
				btn_cancel.setText(str_btn_cancel);
			if (type)
				lla_cancel.setVisibility(View.GONE);
			dialogControl.show();
			btn_determine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String withdrawal = edt_withdrawal.getText().toString();
					
					// Checks run in order: empty, shorter than 6, longer than 20. For example,
					// "abc12" (5 chars) gets the too-short toast and the dialog stays open, while
					// 6 to 20 chars go to comfire and close it.
					if(withdrawal.equals("")){
						ToastUtil.showToast(mcContext, "请输入密码");
					}else if(withdrawal.length() < 6){
						ToastUtil.showToast(mcContext, "密码不能少于6位");
					}else if(withdrawal.length() > 20){
						ToastUtil.showToast(mcContext, "密码不能大于20位");
					}else{
						myDialogCallback.comfire(edt_withdrawal.getText().toString());
						dialogControl.cancel();
					}
					
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback's cancel() runs before the dialog closes.
					myDialogCallback.cancel();
					dialogControl.cancel();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @param mcContext
	 * @param title
	 * @param contentState
	 *            点击提是否显示
	 * @param cancel
	 *            取消
	 * @param determine
	 *            确定
	 * @param type
	 *            true 显示取消隐藏确定
	 */
	public static void DialogRegion(final Context mcContext, String title,
			Boolean contentState, String cancel, String determine,
			boolean type,String name ) {
		// The cast happens outside the try, so a Context that does not implement MyDialogInterface
		// throws ClassCastException to the caller instead of being caught below.
		final MyDialogInterface mMessageSent = (MyDialogInterface) mcContext;

		try {
			final Dialog dialogControl = new Dialog(mcContext,
					R.style.translucent);
			dialogControl.setContentView(R.layout.dialog_certification);
			TextView tv_name = (TextView) dialogControl
					.findViewById(R.id.tv_name);
			TextView tv_title = (TextView) dialogControl
					.findViewById(R.id.tv_title);
			tv_name.setText(name);
			// contentState true hides the title view; its text is still set below.
			if (contentState)
				tv_title.setVisibility(View.GONE);
			
			Button btn_determine = (Button) dialogControl
					.findViewById(R.id.btn_determine);
			btn_determine.setText(determine);
			Button btn_cancel = (Button) dialogControl
					.findViewById(R.id.btn_cancel);
			btn_cancel.setText(cancel);
			View vw_x=(View) dialogControl.findViewById(R.id.vw_x);
			
			
			tv_title.setText(title);
			// type true leaves only the cancel button, hiding determine and the vw_x view.
			if (type) {
				btn_determine.setVisibility(View.GONE);
				vw_x.setVisibility(View.GONE);
			}
			dialogControl.show();
			btn_determine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Confirm carries no data, so an empty string is passed.
					mMessageSent.comfire("");
					dialogControl.cancel();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This dialog stays cancelable, so a back press closes it without calling
					// either callback method.
					dialogControl.cancel();
					mMessageSent.cancel();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 关于发票的类型弹窗
	 * 
	 * @param mcContext
	 * @param title
	 * @param contentState
	 * @param cancel
	 * @param determine
	 * @param type
	 * @param name
	 */
	public static void showInvoiceDialog(final Context mcContext, String title,
			Boolean contentState, String cancel, String determine,
			boolean type, String name) {
		// Same flow as DialogRegion but with the invoice layout; the Context must implement
		// MyDialogInterface.
		final MyDialogInterface mMessageSent = (MyDialogInterface) mcContext;

		try {
			final Dialog dialogControl = new Dialog(mcContext,
					R.style.translucent);
			dialogControl.setContentView(R.layout.dialog_invoice);
			TextView tv_name = (TextView) dialogControl.findViewById(R.id.tv_name);
			TextView tv_title = (TextView) dialogControl.findViewById(R.id.tv_title);
			tv_name.setText(name);
			if (contentState)
				tv_title.setVisibility(View.GONE);

			Button btn_determine = (Button) dialogControl
					.findViewById(R.id.btn_determine);
			btn_determine.setText(determine);
			Button btn_cancel = (Button) dialogControl
					.findViewById(R.id.btn_cancel);
			btn_cancel.setText(cancel);
			View vw_x=(View) dialogControl.findViewById(R.id.vw_x);
			
			
			tv_title.setText(title);
			if (type) {
				btn_determine.setVisibility(View.GONE);
				vw_x.setVisibility(View.GONE);
			}
			dialogControl.show();
			btn_determine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mMessageSent.comfire("");
					dialogControl.cancel();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogControl.cancel();
					mMessageSent.cancel();
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Result channel for these dialogs: comfire gets the entered password from DialogControl or an
	 * empty string from the other two, and cancel reports the cancel button.
	 */
	public interface MyDialogInterface {
		public void comfire(String str);
		public void cancel();
	}
}
