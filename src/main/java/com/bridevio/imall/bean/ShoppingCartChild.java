/*
 * Holds one cart line: the item's id, name, price, amount, image and spec; an optional attached
 * service with its seller and store details; record ids; selection and purchase flags; and price,
 * freight and invoice data. Prices and counts are kept as strings and returned unchanged. The only
 * derived value is isSupportInvoice, which turns the invoice code into a boolean. It implements
 * Serializable, so every field, including flags such as selected, travels with a serialized copy.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;

/**
 * 
 * 描述 ：购物车子类
 * 
 */
public class ShoppingCartChild implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the class changes compatibly;
	 * altering it rejects copies written before.
	 */
	private static final long serialVersionUID = -4821325864583329584L;

	private String good_id; // 商品id
	private String good_name; // 商品名称
	/**
	 * Price and amount are strings, so any arithmetic needs parsing by the caller, and nothing
	 * here checks that they are numeric.
	 */
	private String good_price; // 商品单价
	private String spec; // 商品规格
	private String good_amount; // 商品数量
	private String good_img; // 商品图片
	/**
	 * A string flag received with the item, separate from the boolean hasService. The two are set
	 * independently, and this class never keeps them in step.
	 */
	private String need_service; // 是否需要服务
	private boolean hasService; // 判断是否有服务
	private String service_name;
	private String service_price;
	private String service_id;
	private String service_img;
	private String service_seller_name;
	private String service_seller_id;
	/**
	 * rec_id and s_rec_id are separate ids with their own accessors, and nothing here links one to
	 * the other.
	 */
	private String rec_id;
	/**
	 * hasShop, selected and the other boolean fields start false when not set, so an object built
	 * without them reads as no shop, unselected and not buyable.
	 */
	private boolean hasShop;
	/**
	 * Starts false and changes only through setSelected.
	 */
	private boolean selected;
	private String s_rec_id;
	private String service_num;
	private String spec_id;
	private String sstore_license_id;
	private String sstore_address;
	private String service_seller_receiver_name;
	private String service_seller_phone;
	private String region_id;
	/**
	 * Exposed as isCanBuy/setCanBuy, so bean-style tools name the property canBuy while
	 * field-based mapping uses isCanBuy. The same holds for isTimeService, isDifferentFreight and
	 * isNeedInvoice.
	 */
	private boolean isCanBuy;
	/**
	 * Stored as given; no total or final price is computed from these two here.
	 */
	private String origin_price;// 原价
	private String discount_price;// 优惠
	private boolean isTimeService;
	/**
	 * freight_tpl_id and isDifferentFreight are stored separately, and this class does not derive
	 * one from the other.
	 */
	private String freight_tpl_id;
	private boolean isDifferentFreight;

	/**
	 * An int, so it stays 0 until set.
	 */
	private int can_edit;

	/** 是否支持开发票接口标识（0=不支持，1=支持） */
	private String is_support_invoice;

	/** 是否支持开发票接口辅助说明 */
	private String invoice_msg;

	/** 是否需开发票 */
	private boolean isNeedInvoice = false;


	/**
	 * @return the isDifferentFreight
	 */
	public boolean isDifferentFreight() {
		return isDifferentFreight;
	}

	/**
	 * @param isDifferentFreight the isDifferentFreight to set
	 */
	public void setDifferentFreight(boolean isDifferentFreight) {
		this.isDifferentFreight = isDifferentFreight;
	}

	/**
	 * @return the freight_tpl_id
	 */
	public String getFreight_tpl_id() {
		return freight_tpl_id;
	}

	/**
	 * @param freight_tpl_id the freight_tpl_id to set
	 */
	public void setFreight_tpl_id(String freight_tpl_id) {
		this.freight_tpl_id = freight_tpl_id;
	}

	public boolean isTimeService() {
		return isTimeService;
	}

	public void setTimeService(boolean isTimeService) {
		this.isTimeService = isTimeService;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public String getOrigin_price() {
		return origin_price;
	}

	public void setOrigin_price(String origin_price) {
		this.origin_price = origin_price;
	}

	public boolean isCanBuy() {
		return isCanBuy;
	}

	public void setCanBuy(boolean isCanBuy) {
		this.isCanBuy = isCanBuy;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getService_seller_phone() {
		return service_seller_phone;
	}

	public void setService_seller_phone(String service_seller_phone) {
		this.service_seller_phone = service_seller_phone;
	}

	public String getService_seller_receiver_name() {
		return service_seller_receiver_name;
	}

	public void setService_seller_receiver_name(
			String service_seller_receiver_name) {
		this.service_seller_receiver_name = service_seller_receiver_name;
	}

	public String getSstore_address() {
		return sstore_address;
	}

	public void setSstore_address(String sstore_address) {
		this.sstore_address = sstore_address;
	}

	public String getSpec_id() {
		return spec_id;
	}

	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}

	public String getSstore_license_id() {
		return sstore_license_id;
	}

	public void setSstore_license_id(String sstore_license_id) {
		this.sstore_license_id = sstore_license_id;
	}

	public String getService_num() {
		return service_num;
	}

	public void setService_num(String service_num) {
		this.service_num = service_num;
	}

	public String getS_rec_id() {
		return s_rec_id;
	}

	public void setS_rec_id(String s_rec_id) {
		this.s_rec_id = s_rec_id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public String getService_seller_id() {
		return service_seller_id;
	}

	public void setService_seller_id(String service_seller_id) {
		this.service_seller_id = service_seller_id;
	}

	public boolean isHasShop() {
		return hasShop;
	}

	public void setHasShop(boolean hasShop) {
		this.hasShop = hasShop;
	}

	public String getService_img() {
		return service_img;
	}

	public void setService_img(String service_img) {
		this.service_img = service_img;
	}

	public String getService_seller_name() {
		return service_seller_name;
	}

	public void setService_seller_name(String service_seller_name) {
		this.service_seller_name = service_seller_name;
	}

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getService_price() {
		return service_price;
	}

	public void setService_price(String service_price) {
		this.service_price = service_price;
	}

	public boolean isHasService() {
		return hasService;
	}

	public void setHasService(boolean hasService) {
		this.hasService = hasService;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getGood_id() {
		return good_id;
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}

	public String getGood_img() {
		return good_img;
	}

	public void setGood_img(String good_img) {
		this.good_img = good_img;
	}

	public String getGood_amount() {
		return good_amount;
	}

	public void setGood_amount(String good_amount) {
		this.good_amount = good_amount;
	}

	public String getGood_price() {
		return good_price;
	}

	public void setGood_price(String good_price) {
		this.good_price = good_price;
	}

	public String getNeed_service() {
		return need_service;
	}

	public void setNeed_service(String need_service) {
		this.need_service = need_service;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public int getCan_edit() {
		return can_edit;
	}

	public void setCan_edit(int can_edit) {
		this.can_edit = can_edit;
	}

	/**
	 * Compares with the literal first, so a null code gives false rather than an exception. Only
	 * the exact string 1 gives true, while 0, an empty string or 01 give false.
	 */
	public boolean isSupportInvoice() {
		return "1".equals(is_support_invoice);
	}

	public String getIs_support_invoice() {
		return is_support_invoice;
	}

	public void setIs_support_invoice(String is_support_invoice) {
		this.is_support_invoice = is_support_invoice;
	}

	public String getInvoice_msg() {
		return invoice_msg;
	}

	public void setInvoice_msg(String invoice_msg) {
		this.invoice_msg = invoice_msg;
	}

	/**
	 * Starts false and is never derived from isSupportInvoice; callers set it themselves.
	 */
	public boolean isNeedInvoice() {
		return isNeedInvoice;
	}

	public void setNeedInvoice(boolean isNeedInvoice) {
		this.isNeedInvoice = isNeedInvoice;
	}

	/**
	 * A static accessor for the serialization constant, returning the same value for every
	 * instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
