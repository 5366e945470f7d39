/*
 * Models a paged list of orders wrapped in an envelope with an int error code and a message.
 * DataEntity holds page numbers and a total count beside a list of OrderListEntity rows. Each row
 * mixes order, service-order, delivery and refund fields with a list of ProductsEntity items, and
 * each item can carry its own refund state, a spec list and an untyped fc_service value. FcService
 * repeats a row's service-order and store fields in a standalone shape. No type here computes,
 * validates or links anything: every getter returns what the matching setter stored, unset
 * references are null, and unset int and boolean fields are 0 and false.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * getData() is null until setData is called, so guard it before reading pages or rows.
 */
public class OrderList {

    private DataEntity data;
    /**
     * A primitive int, so an unset code reads as 0, the same as an explicit 0.
     */
    private int errcode;
    private String errmsg;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public DataEntity getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Page fields and the row list are stored independently. Nothing here derives page_count from
     * count and page_size, or checks that order_list holds at most page_size rows, so these values
     * can disagree if set that way.
     */
    public static class DataEntity {

        /**
         * An int with no stated base; this class does not fix whether the first page is 0 or 1.
         */
        private int page_no;
        /**
         * Stored as given; a value of 0 or less is accepted unchanged.
         */
        private int page_size;
        private int count;
        /**
         * If a caller derives this value, ceiling division gives it: count 45 with page_size 20
         * yields (45 + 20 - 1) / 20 = 3. A page_size of 0 would make that int division throw
         * ArithmeticException.
         */
        private int page_count;
        /**
         * Null until setOrder_list runs; the getter returns that same list, so edits through it
         * change this bean.
         */
        private List<OrderListEntity> order_list;

        public void setPage_no(int page_no) {
            this.page_no = page_no;
        }

        public void setPage_size(int page_size) {
            this.page_size = page_size;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setPage_count(int page_count) {
            this.page_count = page_count;
        }

        public void setOrder_list(List<OrderListEntity> order_list) {
            this.order_list = order_list;
        }

        public int getPage_no() {
            return page_no;
        }

        public int getPage_size() {
            return page_size;
        }

        public int getCount() {
            return count;
        }

        public int getPage_count() {
            return page_count;
        }

        public List<OrderListEntity> getOrder_list() {
            return order_list;
        }

        /**
         * A row can describe an ordinary order or a service order. order_id and order_sn sit
         * beside service_order_id and service_order_sn, each set with its own status, code and
         * total fields, and nothing here says which set is filled.
         */
        public static class OrderListEntity {
            /**
             * Two evaluation states are kept, one for the service order and one for the order.
             * They are set separately and may differ.
             */
            private String service_evaluation_status;
            private String evaluation_status;
            private String order_id;
            private String order_sn;
            private String service_order_id;
            private String service_order_sn;
            /**
             * order_status and status_code are both text; the class keeps them independently and
             * maps neither to the other.
             */
            private String order_status;
            private String remind_buyer_status;
            /**
             * order_total, product_total, ship_fee and product_price_total are Strings, so any sum
             * needs parsing. For example, new BigDecimal("99.00").add(new BigDecimal("10.00"))
             * gives 109.00, and non-numeric text makes the BigDecimal constructor throw
             * NumberFormatException.
             */
            private String order_total;
            private String status_code;
            /**
             * Unparsed text; no date format is enforced here.
             */
            private String order_date;
            /**
             * delivery_id, express_code, delivery_type and express_company are independent
             * strings; none is required for the others to be set.
             */
            private String delivery_id;
            private String express_code;
            private String delivery_type;
            private String express_company;
            /**
             * store_name, store_id, store_img and store_url describe the row's store; each is
             * optional text and may be null.
             */
            private String store_name;
            private String store_id;
            private String store_img;
            private String product_total;
            private String ship_fee;
            /**
             * Text, with no set of allowed values checked here.
             */
            private String order_type;

            /**
             * amount, desc, price, rec_id and type sit on the row itself, apart from the products
             * list. ProductsEntity has its own product_amt, product_price and rec_id, and nothing
             * here keeps the two in step.
             */
            private String amount;
            private String desc;
            private String price;
            private String rec_id;
            private String type;
            /**
             * A text flag. Refund state also appears as refund_code and refund_status on this row
             * and again on each ProductsEntity, and the class never reconciles these copies.
             */
            private String is_refund_ing;
            private String to_sstore;
            private String product_price_total;
            /**
             * service_order_status, service_order_code and service_order_total belong with
             * service_order_id; they stay null on rows where nothing sets them.
             */
            private String service_order_status;
            private String service_order_code;
            private String service_order_total;
            /**
             * Null until setProducts runs; getProducts returns the same list object.
             */
            private List<ProductsEntity> products;
            private String refund_code;
            private String refund_status;
            /**
             * Unlike the text totals, this is an int. It defaults to 0 when unset and cannot hold
             * a fraction, so a value such as 12.5 would be rounded or truncated before reaching
             * setService_total.
             */
            private int service_total;
            /**
             * Defaults to false when unset. Its getter uses the boolean is-prefix as
             * isHas_service, so a tool that finds accessors by JavaBeans rules sees a property
             * named has_service.
             */
            private boolean has_service;
            private String is_note;
            private String install_goods;
            private String store_url;
            /**
             * An image string at row level, separate from each product's product_img.
             */
            private String goods_image;
            private String can_delay_receive;//显示延长收货按钮

            public String getCan_delay_receive() {
                return can_delay_receive;
            }

            public void setCan_delay_receive(String can_delay_receive) {
                this.can_delay_receive = can_delay_receive;
            }

            public String getIs_refund_ing() {
                return is_refund_ing;
            }

            public void setIs_refund_ing(String is_refund_ing) {
                this.is_refund_ing = is_refund_ing;
            }

            public String getRefund_status() {
                return refund_status;
            }

            public void setRefund_status(String refund_status) {
                this.refund_status = refund_status;
            }

            public String getRefund_code() {
                return refund_code;
            }

            public void setRefund_code(String refund_code) {
                this.refund_code = refund_code;
            }

            public String getIs_note() {
                return is_note;
            }

            public void setIs_note(String is_note) {
                this.is_note = is_note;
            }

            public String getGoods_image() {
                return goods_image;
            }

            public void setGoods_image(String goods_image) {
                this.goods_image = goods_image;
            }

            public String getInstall_goods() {
                return install_goods;
            }

            public void setInstall_goods(String install_goods) {
                this.install_goods = install_goods;
            }

            public String getOrder_type() {
                return order_type;
            }

            public void setOrder_type(String order_type) {
                this.order_type = order_type;
            }

            public String getStatus_code() {
                return status_code;
            }

            public void setStatus_code(String status_code) {
                this.status_code = status_code;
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

            public String getStore_name() {
                return store_name;
            }

            public void setStore_name(String store_name) {
                this.store_name = store_name;
            }

            public String getStore_id() {
                return store_id;
            }

            public void setStore_id(String store_id) {
                this.store_id = store_id;
            }

            public String getService_order_status() {
                return service_order_status;
            }

            public void setService_order_status(String service_order_status) {
                this.service_order_status = service_order_status;
            }

            public String getService_order_code() {
                return service_order_code;
            }

            public void setService_order_code(String service_order_code) {
                this.service_order_code = service_order_code;
            }

            public String getService_evaluation_status() {
                return service_evaluation_status;
            }

            public void setService_evaluation_status(String service_evaluation_status) {
                this.service_evaluation_status = service_evaluation_status;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getRec_id() {
                return rec_id;
            }

            public void setRec_id(String rec_id) {
                this.rec_id = rec_id;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getStore_img() {
                return store_img;
            }

            public void setStore_img(String store_img) {
                this.store_img = store_img;
            }

            public String getService_order_total() {
                return service_order_total;
            }

            public void setService_order_total(String service_order_total) {
                this.service_order_total = service_order_total;
            }

            public String getStore_url() {
                return store_url;
            }

            public void setStore_url(String store_url) {
                this.store_url = store_url;
            }

            public String getOrder_status() {
                return order_status;
            }

            public void setOrder_status(String order_status) {
                this.order_status = order_status;
            }

            public boolean isHas_service() {
                return has_service;
            }

            public void setHas_service(boolean has_service) {
                this.has_service = has_service;
            }

            public String getService_order_id() {
                return service_order_id;
            }

            public void setService_order_id(String service_order_id) {
                this.service_order_id = service_order_id;
            }

            public String getService_order_sn() {
                return service_order_sn;
            }

            public void setService_order_sn(String service_order_sn) {
                this.service_order_sn = service_order_sn;
            }

            public String getRemind_buyer_status() {
                return remind_buyer_status;
            }

            public void setRemind_buyer_status(String remind_buyer_status) {
                this.remind_buyer_status = remind_buyer_status;
            }

            public String getOrder_date() {
                return order_date;
            }

            public void setOrder_date(String order_date) {
                this.order_date = order_date;
            }

            public String getProduct_total() {
                return product_total;
            }

            public void setProduct_total(String product_total) {
                this.product_total = product_total;
            }

            public String getEvaluation_status() {
                return evaluation_status;
            }

            public void setEvaluation_status(String evaluation_status) {
                this.evaluation_status = evaluation_status;
            }

            public String getDelivery_id() {
                return delivery_id;
            }

            public void setDelivery_id(String delivery_id) {
                this.delivery_id = delivery_id;
            }

            public String getExpress_code() {
                return express_code;
            }

            public void setExpress_code(String express_code) {
                this.express_code = express_code;
            }

            public String getDelivery_type() {
                return delivery_type;
            }

            public void setDelivery_type(String delivery_type) {
                this.delivery_type = delivery_type;
            }

            public String getExpress_company() {
                return express_company;
            }

            public void setExpress_company(String express_company) {
                this.express_company = express_company;
            }

            public String getTo_sstore() {
                return to_sstore;
            }

            public void setTo_sstore(String to_sstore) {
                this.to_sstore = to_sstore;
            }

            public String getShip_fee() {
                return ship_fee;
            }

            public void setShip_fee(String ship_fee) {
                this.ship_fee = ship_fee;
            }

            public String getOrder_total() {
                return order_total;
            }

            public void setOrder_total(String order_total) {
                this.order_total = order_total;
            }

            public String getProduct_price_total() {
                return product_price_total;
            }

            public void setProduct_price_total(String product_price_total) {
                this.product_price_total = product_price_total;
            }

            public int getService_total() {
                return service_total;
            }

            public void setService_total(int service_total) {
                this.service_total = service_total;
            }

            public List<ProductsEntity> getProducts() {
                return products;
            }

            public void setProducts(List<ProductsEntity> products) {
                this.products = products;
            }

            /**
             * The spec list is declared ahead of the other fields but behaves the same: it is null
             * until setSpec runs, and the getter returns that list itself.
             */
            public static class ProductsEntity {

                private List<String> spec;

                public List<String> getSpec() {
                    return spec;
                }

                /**
                 * Stores the passed list itself, so later edits the caller makes to that list show
                 * through getSpec.
                 */
                public void setSpec(List<String> spec) {
                    this.spec = spec;
                }
                private String product_id;
                private String product_img;
                private String product_desc;
                /**
                 * product_amt and product_price are text. A line value such as amount "3" at price
                 * "8.00" comes to 24.00 only after both are parsed, and this class performs no
                 * such step.
                 */
                private String product_amt;
                private String rec_id;
                private String product_price;
                private String refund_code;
                private String refund_status;
                /**
                 * Typed Object, so the bean accepts any value, null included. Code reading it must
                 * test the runtime type before a cast, because a cast to an unrelated type throws
                 * ClassCastException.
                 */
                private Object fc_service;
                /**
                 * A separate field from the row's store_id; nothing here ties the two together.
                 */
                private String shop_id;

                public String getShop_id() {
                    return shop_id;
                }

                public void setShop_id(String shop_id) {
                    this.shop_id = shop_id;
                }

                public Object getFc_service() {
                    return fc_service;
                }

                public void setFc_service(Object fc_service) {
                    this.fc_service = fc_service;
                }

                public String getProduct_id() {
                    return product_id;
                }

                public void setProduct_id(String product_id) {
                    this.product_id = product_id;
                }

                public String getProduct_img() {
                    return product_img;
                }

                public void setProduct_img(String product_img) {
                    this.product_img = product_img;
                }

                public String getProduct_desc() {
                    return product_desc;
                }

                public void setProduct_desc(String product_desc) {
                    this.product_desc = product_desc;
                }

                public String getProduct_amt() {
                    return product_amt;
                }

                public void setProduct_amt(String product_amt) {
                    this.product_amt = product_amt;
                }

                public String getProduct_price() {
                    return product_price;
                }

                public void setProduct_price(String product_price) {
                    this.product_price = product_price;
                }

                public String getRec_id() {
                    return rec_id;
                }

                public void setRec_id(String rec_id) {
                    this.rec_id = rec_id;
                }

                public String getRefund_status() {
                    return refund_status;
                }

                public void setRefund_status(String refund_status) {
                    this.refund_status = refund_status;
                }

                public String getRefund_code() {
                    return refund_code;
                }

                public void setRefund_code(String refund_code) {
                    this.refund_code = refund_code;
                }

                /**
                 * Mirrors the service-order and store fields of OrderListEntity in a standalone
                 * class. Values are not copied between the two, so a change to one does not reach
                 * the other.
                 */
                public static class FcService {

                    private String order_id;
                    private String order_sn;
                    private String store_name;
                    private String store_id;
                    private String service_order_status;
                    private String service_order_code;
                    private String service_evaluation_status;
                    private String desc;
                    private String type;
                    private String rec_id;
                    private String amount;
                    private String price;
                    private String store_img;
                    /**
                     * A String here, like the same field on OrderListEntity, whereas that row's
                     * service_total is an int.
                     */
                    private String service_order_total;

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

                    public String getStore_name() {
                        return store_name;
                    }

                    public void setStore_name(String store_name) {
                        this.store_name = store_name;
                    }

                    public String getStore_id() {
                        return store_id;
                    }

                    public void setStore_id(String store_id) {
                        this.store_id = store_id;
                    }

                    public String getService_order_status() {
                        return service_order_status;
                    }

                    public void setService_order_status(String service_order_status) {
                        this.service_order_status = service_order_status;
                    }

                    public String getService_order_code() {
                        return service_order_code;
                    }

                    public void setService_order_code(String service_order_code) {
                        this.service_order_code = service_order_code;
                    }

                    public String getService_evaluation_status() {
                        return service_evaluation_status;
                    }

                    public void setService_evaluation_status(String service_evaluation_status) {
                        this.service_evaluation_status = service_evaluation_status;
                    }

                    public String getDesc() {
                        return desc;
                    }

                    public void setDesc(String desc) {
                        this.desc = desc;
                    }

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public String getRec_id() {
                        return rec_id;
                    }

                    public void setRec_id(String rec_id) {
                        this.rec_id = rec_id;
                    }

                    public String getAmount() {
                        return amount;
                    }

                    public void setAmount(String amount) {
                        this.amount = amount;
                    }

                    public String getPrice() {
                        return price;
                    }

                    public void setPrice(String price) {
                        this.price = price;
                    }

                    public String getStore_img() {
                        return store_img;
                    }

                    public void setStore_img(String store_img) {
                        this.store_img = store_img;
                    }

                    public String getService_order_total() {
                        return service_order_total;
                    }

                    public void setService_order_total(String service_order_total) {
                        this.service_order_total = service_order_total;
                    }
                }
            }
        }
    }
}
