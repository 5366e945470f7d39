/*
 * Holds one row of an install store order list: order ids and status, store id, name and image,
 * order date, two service totals, evaluation status and the installed goods. Every field is a
 * String with a plain getter and setter; nothing is parsed or checked.
 */
package com.bridevio.imall.bean;

/**
 * 安装门店订单列表实体对象
 */
public class InstallStoreOrder {
    /**
     * order_id : 108
     * order_sn : C1486168648
     * order_status : 7
     * order_date : 1387186585
     * store_name : 某某安装店
     * service_total : 2688.88
     * service_order_total : 2727.77
     * evaluation_status : 0
     * install_goods : 鼠标,键盘,
     */

    private String order_id;
    /**
     * order_sn is text such as C1486168648 and is kept apart from the numeric-looking order_id.
     */
    private String order_sn;
    private String order_status;
    /**
     * store_img, store_id and status_code are fields beyond the keys listed in the sample above.
     */
    private String store_img;
    /**
     * order_date is stored as the raw string and is not converted to any date type here.
     */
    private String order_date;
    private String store_name;
    /**
     * Both totals stay text, as in the sample's 2688.88 and 2727.77; any sum or comparison needs
     * parsing first.
     */
    private String service_total;
    private String service_order_total;
    private String evaluation_status;
    /**
     * Goods names arrive in one comma-joined string; the sample ends with a comma, and
     * String.split(",") drops that trailing empty piece.
     */
    private String install_goods;
    private String store_id;
    private String status_code;


    public String getInstall_goods() {
        return install_goods;
    }

    public void setInstall_goods(String install_goods) {
        this.install_goods = install_goods;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getStore_img() {
        return store_img;
    }

    public void setStore_img(String store_img) {
        this.store_img = store_img;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getService_total() {
        return service_total;
    }

    public void setService_total(String service_total) {
        this.service_total = service_total;
    }

    public String getEvaluation_status() {
        return evaluation_status;
    }

    public void setEvaluation_status(String evaluation_status) {
        this.evaluation_status = evaluation_status;
    }

    public String getService_order_total() {
        return service_order_total;
    }

    public void setService_order_total(String service_order_total) {
        this.service_order_total = service_order_total;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }
}
