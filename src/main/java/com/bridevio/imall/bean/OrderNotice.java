/*
 * Holds one order notice as Serializable text fields (order id, creation time, read flag and
 * content), with constants naming a table and its columns.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;

public class OrderNotice  implements Serializable {

    /**
     * Each column constant equals the matching field name; for example, ORDERID is "order_id".
     * Keep them equal when renaming.
     */
    public static final String TABLE_NAME = "OrderNotice";
    public static final String CREATE_TIME = "create_time";
    public static final String ORDERID = "order_id";
    public static final String CONTENT = "content";

    public static final String READED = "readed";
    /**
     * Changing this value makes instances serialized before the change fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 7010675198497627391L;

    private String order_id; //订单ID

    private String create_time;// 生成时间

    private String readed;//0表示未读 1表示已读

    private String content;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getReaded() {
        return readed;
    }

    public void setReaded(String readrd) {
        this.readed = readrd;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
