/*
 * Carries the string values of one payment request between the code that fills it and the code
 * that reads it: order and prepay ids, amount, signature, app credentials, nonce, package value,
 * partner id and timestamp. Each setter stores its argument as is and each getter returns it, with
 * no parsing, checking or derived values. Every field stays null until it is set.
 */
package com.bridevio.imall.bean;

public class PayWxEntity {
	private String orderId;
	private String prepayid;
	/**
	 * Kept as text, so any format or unit of the amount is the caller's concern.
	 */
	private String total_fee;
	private String sign;
	private String access_token;
	private String appid;
	private String appkey;
	private String noncestr;
	/**
	 * Named packageValue because package is a reserved word in Java and cannot be used as a field
	 * name.
	 */
	private String packageValue;
	private String partnerid;
	private String timestamp;
	public void setOrderId(String orderId){
		this.orderId=orderId;
	}
	public String OrderId(){
		return orderId;
	}
	public void setSign(String sign){
		this.sign=sign;
	}
	public String getSign(){
		return sign;
	}
	public void setPrepayId(String prepayid){
		this.prepayid=prepayid;
	}
	public String getPrepayId(){
		return prepayid;
	}
	public void setTotalFee(String total_fee){
		this.total_fee=total_fee;
	}
	public String getTotalFee(){
		return total_fee;
	}
	public void setAccessTolken(String access_token){
		this.access_token=access_token;
	}
	public String getAccessToken(){
		return access_token;
	}
	public void setAppid(String appid){
		this.appid=appid;
	}
	public String getAppid(){
		return appid;
	}
	
	public void setAppkey(String appkey){
		this.appkey=appkey;
	}
	public String getAppkey(){
		return appkey;
	}
	public void setNoncestr(String noncestr){
		this.noncestr=noncestr;
	}
	public String getNoncestr(){
		return noncestr;
	}
	public void setPackageValue(String packageValue){
		this.packageValue=packageValue;
	}
	public String getPackageValue(){
		return packageValue;
	}
	public void setPartnerid(String partnerid){
		this.partnerid=partnerid;
	}
	public String getPartnerid(){
		return partnerid;
	}
	public void setTimestamp(String timestamp){
		this.timestamp=timestamp;
	}
	public String getTimestamp(){
		return timestamp;
	}
}
