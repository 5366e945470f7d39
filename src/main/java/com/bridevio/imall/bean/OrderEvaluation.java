/*
 * Models a response envelope for an order's evaluation: an int error code and a message beside a
 * DataEntity payload. The payload nests several levels deep: order fields, one store with its own
 * ratings, the order's ratings, and a list of products that each carry a list of comments with
 * image strings. Every type is a plain holder with setters and getters and no logic, so nothing
 * fills defaults, checks ranges or links a comment back to its product. Each nested type is a
 * static class, so it can be created without an instance of the class that encloses it.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * getData() returns null until setData runs, so check it before walking down to the store or the
 * products.
 */
public class OrderEvaluation {

    private DataEntity data;
    /**
     * A primitive int, so an instance that never had setErrcode called reports 0; it cannot tell
     * an unset code from an explicit 0.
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

    public static class DataEntity {

        private String order_id;
        private String order_sn;
        private String order_status;
        private String status_code;
        /**
         * Kept as text, like order_status and status_code; this class attaches no meaning to any
         * of their values.
         */
        private String evaluation_status;
        /**
         * A single store per order in this model. It is null until setStore runs, and its store
         * evaluation can be null too, so chained calls need a check at each level.
         */
        private StoreEntity store;
        /**
         * Carries the same three rating names as StoreEvaluationEntity but typed int instead of
         * String. Comparing or copying between the two therefore needs a conversion such as
         * Integer.parseInt.
         */
        private OrderEvaluationEntity order_evaluation;
        /**
         * Null until setProduct runs. The getter hands back the same list object, so changes made
         * through it show up in this bean.
         */
        private List<ProductEntity> product;

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }

        public void setOrder_status(String order_status) {
            this.order_status = order_status;
        }

        public void setStatus_code(String status_code) {
            this.status_code = status_code;
        }

        public void setEvaluation_status(String evaluation_status) {
            this.evaluation_status = evaluation_status;
        }

        public void setStore(StoreEntity store) {
            this.store = store;
        }

        public void setOrder_evaluation(OrderEvaluationEntity order_evaluation) {
            this.order_evaluation = order_evaluation;
        }

        public void setProduct(List<ProductEntity> product) {
            this.product = product;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getOrder_status() {
            return order_status;
        }

        public String getStatus_code() {
            return status_code;
        }

        public String getEvaluation_status() {
            return evaluation_status;
        }

        public StoreEntity getStore() {
            return store;
        }

        public OrderEvaluationEntity getOrder_evaluation() {
            return order_evaluation;
        }

        public List<ProductEntity> getProduct() {
            return product;
        }

        /**
         * Groups the store's id and name with its evaluation, which stays null unless
         * setStore_evaluation is called.
         */
        public static class StoreEntity {

            private String store_id;
            private String store_name;
            private StoreEvaluationEntity store_evaluation;

            public void setStore_id(String store_id) {
                this.store_id = store_id;
            }

            public void setStore_name(String store_name) {
                this.store_name = store_name;
            }

            public void setStore_evaluation(StoreEvaluationEntity store_evaluation) {
                this.store_evaluation = store_evaluation;
            }

            public String getStore_id() {
                return store_id;
            }

            public String getStore_name() {
                return store_name;
            }

            public StoreEvaluationEntity getStore_evaluation() {
                return store_evaluation;
            }

            /**
             * Scores here are Strings, so a value such as "4" must be parsed before numeric use,
             * and parsing non-numeric text throws NumberFormatException.
             */
            public static class StoreEvaluationEntity {

                private String ship_speed;
                private String express_service;
                private String service_attitude;

                public void setShip_speed(String ship_speed) {
                    this.ship_speed = ship_speed;
                }

                public void setExpress_service(String express_service) {
                    this.express_service = express_service;
                }

                public void setService_attitude(String service_attitude) {
                    this.service_attitude = service_attitude;
                }

                public String getShip_speed() {
                    return ship_speed;
                }

                public String getExpress_service() {
                    return express_service;
                }

                public String getService_attitude() {
                    return service_attitude;
                }
            }
        }

        public static class OrderEvaluationEntity {

            /**
             * Each score defaults to 0 when unset, as any int field does; setters accept any int
             * with no range check.
             */
            private int ship_speed;
            private int express_service;
            private int service_attitude;

            public void setShip_speed(int ship_speed) {
                this.ship_speed = ship_speed;
            }

            public void setExpress_service(int express_service) {
                this.express_service = express_service;
            }

            public void setService_attitude(int service_attitude) {
                this.service_attitude = service_attitude;
            }

            public int getShip_speed() {
                return ship_speed;
            }

            public int getExpress_service() {
                return express_service;
            }

            public int getService_attitude() {
                return service_attitude;
            }
        }

        /**
         * price and amount are text, so a line value such as price 12.50 times amount 2 = 25.00
         * needs both parsed first; this class does no such arithmetic.
         */
        public static class ProductEntity {

            private String product_id;
            private String desc;
            private String image;
            private String price;
            private String amount;
            private String rec_id;
            /**
             * Each product owns its own comment list. The list is null until set, and the getter
             * returns the stored list itself.
             */
            private List<CommentListEntity> comment_list;

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public void setRec_id(String rec_id) {
                this.rec_id = rec_id;
            }

            public void setComment_list(List<CommentListEntity> comment_list) {
                this.comment_list = comment_list;
            }

            public String getProduct_id() {
                return product_id;
            }

            public String getDesc() {
                return desc;
            }

            public String getImage() {
                return image;
            }

            public String getPrice() {
                return price;
            }

            public String getAmount() {
                return amount;
            }

            public String getRec_id() {
                return rec_id;
            }

            public List<CommentListEntity> getComment_list() {
                return comment_list;
            }

            /**
             * time stays an unparsed string, and img is a list that is null until setImg runs, so
             * both need checks before display or iteration.
             */
            public static class CommentListEntity {

                private String buyer_id;
                private String seller_id;
                private String name;
                private String identity;
                private String identity_en;
                private String time;
                /**
                 * An int that defaults to 0; no range is enforced, so setComment_level accepts any
                 * int value.
                 */
                private int comment_level;
                private String comment_detail;
                private List<String> img;

                public String getSeller_id() {
                    return seller_id;
                }

                public void setSeller_id(String seller_id) {
                    this.seller_id = seller_id;
                }

                public void setBuyer_id(String buyer_id) {
                    this.buyer_id = buyer_id;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setIdentity(String identity) {
                    this.identity = identity;
                }

                public void setIdentity_en(String identity_en) {
                    this.identity_en = identity_en;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public void setComment_level(int comment_level) {
                    this.comment_level = comment_level;
                }

                public void setComment_detail(String comment_detail) {
                    this.comment_detail = comment_detail;
                }

                public void setImg(List<String> img) {
                    this.img = img;
                }

                public String getBuyer_id() {
                    return buyer_id;
                }

                public String getName() {
                    return name;
                }

                public String getIdentity() {
                    return identity;
                }

                public String getIdentity_en() {
                    return identity_en;
                }

                public String getTime() {
                    return time;
                }

                public int getComment_level() {
                    return comment_level;
                }

                public String getComment_detail() {
                    return comment_detail;
                }

                public List<String> getImg() {
                    return img;
                }
            }
        }
    }
}
