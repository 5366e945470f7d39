/*
 * Parsed invoice defaults. The title and the extension object have getters only, while the two key
 * arrays also have setters.
 */
package com.bridevio.imall.bean;

/**
 * 用户默认发票信息（order/get_user_default_invoice，Gson 解析）
 */
public class DefaultInvoice {

	private String invoice_title;
	private InvoiceData.InvoiceExtsion invoice_extsion;
	private String[] mSupport_type; // support_type 的键
	private String[] mContent_type; // content_type 的键

	public String getInvoice_title() {
		return invoice_title;
	}

	public InvoiceData.InvoiceExtsion getInvoice_extsion() {
		return invoice_extsion;
	}

	public String[] getmSupport_type() {
		return mSupport_type;
	}

	public void setmSupport_type(String[] mSupport_type) {
		this.mSupport_type = mSupport_type;
	}

	public String[] getmContent_type() {
		return mContent_type;
	}

	public void setmContent_type(String[] mContent_type) {
		this.mContent_type = mContent_type;
	}
}
