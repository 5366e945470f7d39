/*
 * Holds invoice info for an order: ids for the info record, its type and category, the title, and
 * a per-store list pairing a store id and rec_ids string with an is_support_invoice flag.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * 发票实体对象
 */
public class Invoice
{
    private String invoice_info_id;//发票信息id
    private String invoice_type_id;//发票信息类型id
    private String invoice_cate_id;//发票信息分类id
    private String invoice_title;//发票抬头
    /**
     * Null until setList runs; the setter keeps the given list reference.
     */
    private List<InvoiceList> list;

    public String getInvoice_info_id() {
        return invoice_info_id;
    }

    public void setInvoice_info_id(String invoice_info_id) {
        this.invoice_info_id = invoice_info_id;
    }

    public String getInvoice_type_id() {
        return invoice_type_id;
    }

    public void setInvoice_type_id(String invoice_type_id) {
        this.invoice_type_id = invoice_type_id;
    }

    public String getInvoice_cate_id() {
        return invoice_cate_id;
    }

    public void setInvoice_cate_id(String invoice_cate_id) {
        this.invoice_cate_id = invoice_cate_id;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public List<InvoiceList> getList() {
        return list;
    }

    public void setList(List<InvoiceList> list) {
        this.list = list;
    }

    /**
     * Static nested, so entries can be built without an Invoice instance.
     */
    public static class InvoiceList {
        private String store_id;
        /**
         * All record ids for a store sit in one string; this class does not split them.
         */
        private String rec_ids;
        /**
         * An int rather than a boolean; it defaults to 0 when unset.
         */
        private int is_support_invoice;

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public String getStore_id() {
            return store_id;
        }

        public void setRec_ids(String rec_ids) {
            this.rec_ids = rec_ids;
        }

        public String getRec_ids() {
            return rec_ids;
        }

        public void setIs_support_invoice(int is_support_invoice) {
            this.is_support_invoice = is_support_invoice;
        }

        public int getIs_support_invoice() {
            return is_support_invoice;
        }
    }

}
