package com.bridevio.imall.bean;

/**
 * 用户默认发票信息（order/get_user_default_invoice，Gson 解析）
 */
public class DefaultInvoice {

	private String invoice_title;
	private InvoiceExtsion invoice_extsion;
	private String[] mSupport_type; // support_type 的键
	private String[] mContent_type; // content_type 的键

	public String getInvoice_title() {
		return invoice_title;
	}

	public InvoiceExtsion getInvoice_extsion() {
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

	public static class InvoiceExtsion {

		private String IDcode;
		private String register_addr;
		private String register_tel;
		private String bank_name;
		private String bank_num;
		private String receiver_name;
		private String tel;
		private String address;
		private String district;
		private String district_id;

		public String getIDcode() {
			return IDcode;
		}

		public String getRegister_addr() {
			return register_addr;
		}

		public String getRegister_tel() {
			return register_tel;
		}

		public String getBank_name() {
			return bank_name;
		}

		public String getBank_num() {
			return bank_num;
		}

		public String getReceiver_name() {
			return receiver_name;
		}

		public String getTel() {
			return tel;
		}

		public String getAddress() {
			return address;
		}

		public String getDistrict() {
			return district;
		}

		public String getDistrict_id() {
			return district_id;
		}
	}
}
