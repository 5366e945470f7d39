/*
 * Holds an order's invoice data as type, info and title strings plus a nested InvoiceExtsion with
 * registration, bank and receiver details. Both classes implement Serializable with
 * serialVersionUID 1L and expose getters only, so outside code cannot change an instance through
 * its methods. Any value never filled stays null, and invoice_extsion itself may be null, so
 * callers must check it before reading nested fields.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;

/**
 * 订单发票信息（order/get_order_detail 的 invoice_data，Gson 解析）
 */
public class InvoiceData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String invoice_type;
	private String invoice_info;
	private String invoice_title;
	private InvoiceExtsion invoice_extsion;

	public String getInvoice_type() {
		return invoice_type;
	}

	public String getInvoice_info() {
		return invoice_info;
	}

	public String getInvoice_title() {
		return invoice_title;
	}

	public InvoiceExtsion getInvoice_extsion() {
		return invoice_extsion;
	}

	/**
	 * InvoiceExtsion is static, so it can be created and serialized without an enclosing
	 * InvoiceData instance.
	 */
	public static class InvoiceExtsion implements Serializable {

		private static final long serialVersionUID = 1L;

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
