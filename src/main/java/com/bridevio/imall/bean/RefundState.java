/*
 * Models a refund case as its callers read it. An ApplyRefund block holds status, code and a show
 * flag, and a list of Info entries each describes one step with its date, actor, amounts and
 * images. The top level adds the refund id and two int flags. All members are plain fields with
 * accessors, and nothing here checks or combines the values.
 */
package com.bridevio.imall.bean;

import java.util.ArrayList;
import java.util.List;

public class RefundState {

	private ApplyRefund apply_refund;
	/**
	 * Starts as an empty list, so getInfo is non-null for a new object, though setInfo(null) or an
	 * incoming value can still replace it with null. It is also public, so callers can reach it
	 * without the accessors.
	 */
	public List<Info> info = new ArrayList<>();
	/**
	 * An absent value leaves the int at 0, which matches neither code named in the note.
	 */
	private int can_refund_goods; // 1是退货 2是退款
	private int cancel_refund_show;//是否显示撤销按钮 1是显示 2不显示
	private String refund_id;
	
	
	public int getCancel_refund_show() {
		return cancel_refund_show;
	}

	public void setCancel_refund_show(int cancel_refund_show) {
		this.cancel_refund_show = cancel_refund_show;
	}

	public int getCan_refund_goods() {
		return can_refund_goods;
	}

	public void setCan_refund_goods(int can_refund_goods) {
		this.can_refund_goods = can_refund_goods;
	}

	public ApplyRefund getApply_refund() {
		return apply_refund;
	}

	public void setApply_refund(ApplyRefund apply_refund) {
		this.apply_refund = apply_refund;
	}

	public List<Info> getInfo() {
		return info;
	}

	public void setInfo(List<Info> info) {
		this.info = info;
	}

	public String getRefund_id() {
		return refund_id;
	}

	public void setRefund_id(String refund_id) {
		this.refund_id = refund_id;
	}

	/**
	 * A non-static inner class, so each instance holds a hidden reference to an enclosing
	 * RefundState.
	 */
	public class ApplyRefund {

		private String status;
		private String code;
		private String is_show;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getIs_show() {
			return is_show;
		}

		public void setIs_show(String is_show) {
			this.is_show = is_show;
		}

	}

	/**
	 * Each instance is one entry of the info list. It is also a non-static inner class tied to an
	 * enclosing RefundState.
	 */
	public class Info {

		private String info_date;
		private String action_title;
		private String operator;
		private String operate_code;
		private String shop_name;
		private String refund_message;
		private String refund_amount; // 取消流程必传字段，退款金额
		private String refund_sn; // 取消流程必传字段，退款退货申请编号
		private String refund_way; // 取消流程必传字段，退款退货类型。0，只退款，1退货退款
		/**
		 * The getter returns this same array, so changes made through it are seen by every holder.
		 */
		private String[] refund_img;
		/**
		 * Stays 0 when never set.
		 */
		private int goods_less_time;

		public String getInfo_date() {
			return info_date;
		}

		public void setInfo_date(String info_date) {
			this.info_date = info_date;
		}

		public String getAction_title() {
			return action_title;
		}

		public void setAction_title(String action_title) {
			this.action_title = action_title;
		}

		public String getOperator() {
			return operator;
		}

		public void setOperator(String operator) {
			this.operator = operator;
		}

		public String getOperate_code() {
			return operate_code;
		}

		public void setOperate_code(String operate_code) {
			this.operate_code = operate_code;
		}

		public String getShop_name() {
			return shop_name;
		}

		public void setShop_name(String shop_name) {
			this.shop_name = shop_name;
		}

		public String getRefund_message() {
			return refund_message;
		}

		public void setRefund_message(String refund_message) {
			this.refund_message = refund_message;
		}

		public String getRefund_amount() {
			return refund_amount;
		}

		public void setRefund_amount(String refund_amount) {
			this.refund_amount = refund_amount;
		}

		public String getRefund_sn() {
			return refund_sn;
		}

		public void setRefund_sn(String refund_sn) {
			this.refund_sn = refund_sn;
		}

		public String getRefund_way() {
			return refund_way;
		}

		public void setRefund_way(String refund_way) {
			this.refund_way = refund_way;
		}

		public String[] getRefund_img() {
			return refund_img;
		}

		public void setRefund_img(String[] refund_img) {
			this.refund_img = refund_img;
		}

		public int getGoods_less_time() {
			return goods_less_time;
		}

		public void setGoods_less_time(int goods_less_time) {
			this.goods_less_time = goods_less_time;
		}

	}
}
