/*
 * Holds one confirmed maintenance item: the item and project ids, goods with quantity, price and
 * spec, install shop details, a praise rate and a hasProduct flag. Only goods_num and hasProduct
 * are typed; every other value is a String passed through unchanged.
 */
package com.bridevio.imall.bean;

public class MaintenanceConfirm {

    /**
     * maintain_item_id : 1
     * maintain_code : ZSPD
     * maintain_item_name : 正时皮带99998
     * maintain_project_icon : ZSPD
     * goods_num : 1
     * goods_id : 2204
     * goods_price : 19.20
     * can_service : 1
     * spec_id : 2208
     * spec : 280g/瓶单支装
     * sstore_license_id : 200
     * praise_rate : 100.0%
     * hasProduct : true
     */
    private String maintain_item_id;
    /**
     * maintain_code, like maintain_item_id above, holds values such as ZSPD and 1 from the sample;
     * neither is checked.
     */
    private String maintain_code;
    private String maintain_item_name;
    private String maintain_project_icon;
    /**
     * An int that defaults to 0 when unset; nothing stops a negative count.
     */
    private int goods_num;//数量
    private String goods_id;//商品ID
    private String goods_name;//商品名称
    private String goods_img;//商品图片
    /**
     * Price text such as 19.20, so arithmetic needs parsing first.
     */
    private String goods_price;//商品价格
    /**
     * A String, not a boolean; the sample shows 1, and this class does not interpret it.
     */
    private String can_service;//是否支持安装
    private String spec_id;//规格ID
    private String spec;//规格
    /**
     * Renaming this field or its accessors changes the property name that callers use.
     */
    private String sstore_license_id;//安装门店证书ID
    /**
     * shop_id, shop_name, goods_name and goods_img are fields beyond the keys in the sample above.
     */
    private String shop_id;//安装店铺ID
    private String shop_name;//安装店铺名称
    /**
     * Kept as text with its percent sign, as in 100.0%, so parsing it as a number needs that sign
     * removed first.
     */
    private String praise_rate;//好评率
    /**
     * Defaults to false even though the sample shows true, so callers must set it explicitly.
     */
    private boolean hasProduct;

    public String getMaintain_project_icon() {
        return maintain_project_icon;
    }

    public void setMaintain_project_icon(String maintain_project_icon) {
        this.maintain_project_icon = maintain_project_icon;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public String getMaintain_item_id() {
        return maintain_item_id;
    }

    public void setMaintain_item_id(String maintain_item_id) {
        this.maintain_item_id = maintain_item_id;
    }

    public String getMaintain_code() {
        return maintain_code;
    }

    public void setMaintain_code(String maintain_code) {
        this.maintain_code = maintain_code;
    }

    public String getMaintain_item_name() {
        return maintain_item_name;
    }

    public void setMaintain_item_name(String maintain_item_name) {
        this.maintain_item_name = maintain_item_name;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getCan_service() {
        return can_service;
    }

    public void setCan_service(String can_service) {
        this.can_service = can_service;
    }

    public String getSpec_id() {
        return spec_id;
    }

    public void setSpec_id(String spec_id) {
        this.spec_id = spec_id;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getSstore_license_id() {
        return sstore_license_id;
    }

    public void setSstore_license_id(String sstore_license_id) {
        this.sstore_license_id = sstore_license_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getPraise_rate() {
        return praise_rate;
    }

    public void setPraise_rate(String praise_rate) {
        this.praise_rate = praise_rate;
    }

    /**
     * Named isHasProduct because the boolean getter form is "is" plus the field name hasProduct.
     */
    public boolean isHasProduct() {
        return hasProduct;
    }

    public void setHasProduct(boolean hasProduct) {
        this.hasProduct = hasProduct;
    }
}
