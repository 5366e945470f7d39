/*
 * Models a response about the evaluation of an install order: an errcode and errmsg pair wrapped
 * around one DataEntity. DataEntity carries the order's ids, status strings, store and service
 * details, two rating objects and a list of comments. The store ratings are kept as strings while
 * the order ratings are kept as ints, though both use the same three keys. Every nested type is
 * static, so each can be built on its own, and all fields are plain setters and getters with no
 * checks or conversion.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * 安装订单评论
 *
 */
public class InstallOrderEvaluation {
    /**
     * Defaults to 0 when never set; this class gives no meaning to any code value.
     */
    private int errcode;
    /**
     * Stays null until setData is called, so callers reading getData must handle null.
     */
    private DataEntity data;
    private String errmsg;

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public int getErrcode() {
        return errcode;
    }

    /**
     * Returns the same DataEntity held here, not a copy.
     */
    public DataEntity getData() {
        return data;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Static nested class, so it can be created without an InstallOrderEvaluation instance.
     */
    public static class DataEntity {

        private String order_id;
        private String order_sn;
        /**
         * order_status, status_code and evaluation_status are all strings; nothing here compares
         * or converts them.
         */
        private String order_status;

        private String status_code;
        private String evaluation_status;
        private String store_id;
        private String store_name;
        private String image;
        private String service_status_formated;
        private String service_order_code;
        private String rec_id;
        private String service_type;
        /**
         * The price stays text; any arithmetic needs parsing first.
         */
        private String service_price;
        /**
         * Both rating objects and comment_list are null until their setters run.
         */
        private StoreEvaluationEntity store_evaluation;
        private OrderEvaluationEntity order_evaluation;
        private List<CommentListEntity> comment_list;

        /**
         * Setters store values as given, with no trimming or validation.
         */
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

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setStore_name(String store_name) {
            this.store_name = store_name;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setService_status_formated(String service_status_formated) {
            this.service_status_formated = service_status_formated;
        }

        public void setService_order_code(String service_order_code) {
            this.service_order_code = service_order_code;
        }

        public void setRec_id(String rec_id) {
            this.rec_id = rec_id;
        }

        public void setService_type(String service_type) {
            this.service_type = service_type;
        }

        public void setService_price(String service_price) {
            this.service_price = service_price;
        }

        public void setStore_evaluation(StoreEvaluationEntity store_evaluation) {
            this.store_evaluation = store_evaluation;
        }

        public void setOrder_evaluation(OrderEvaluationEntity order_evaluation) {
            this.order_evaluation = order_evaluation;
        }

        /**
         * Keeps the given list reference itself rather than a copy.
         */
        public void setComment_list(List<CommentListEntity> comment_list) {
            this.comment_list = comment_list;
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

        public String getStore_id() {
            return store_id;
        }

        public String getStore_name() {
            return store_name;
        }

        public String getImage() {
            return image;
        }

        public String getService_status_formated() {
            return service_status_formated;
        }

        public String getService_order_code() {
            return service_order_code;
        }

        public String getRec_id() {
            return rec_id;
        }

        public String getService_type() {
            return service_type;
        }

        public String getService_price() {
            return service_price;
        }

        public StoreEvaluationEntity getStore_evaluation() {
            return store_evaluation;
        }

        public OrderEvaluationEntity getOrder_evaluation() {
            return order_evaluation;
        }

        /**
         * Returns the stored list itself, so callers that change it change this entity.
         */
        public List<CommentListEntity> getComment_list() {
            return comment_list;
        }

        /**
         * Holds the store's three ratings as strings, so a value such as "2" must be parsed before
         * use.
         */
        public static class StoreEvaluationEntity {
            /**
             * environment : 0
             * attitude : 2
             * technique : 1
             */

            private String environment;
            private String attitude;
            private String technique;

            public void setEnvironment(String environment) {
                this.environment = environment;
            }

            public void setAttitude(String attitude) {
                this.attitude = attitude;
            }

            public void setTechnique(String technique) {
                this.technique = technique;
            }

            /**
             * Returns the raw string, which is null if never set.
             */
            public String getEnvironment() {
                return environment;
            }

            public String getAttitude() {
                return attitude;
            }

            public String getTechnique() {
                return technique;
            }
        }

        /**
         * Same three rating keys as StoreEvaluationEntity but typed int, so an unset rating reads
         * as 0.
         */
        public static class OrderEvaluationEntity {
            /**
             * environment : 1
             * attitude : 1
             * technique : 1
             */

            private int environment;
            private int attitude;
            private int technique;

            public void setEnvironment(int environment) {
                this.environment = environment;
            }

            public void setAttitude(int attitude) {
                this.attitude = attitude;
            }

            public void setTechnique(int technique) {
                this.technique = technique;
            }

            /**
             * Getters return the stored ints directly; no bounds apply, so any int that was set
             * comes back unchanged.
             */
            public int getEnvironment() {
                return environment;
            }

            public int getAttitude() {
                return attitude;
            }

            public int getTechnique() {
                return technique;
            }
        }

        /**
         * One comment entry: author ids and name, identity text, time, a numeric level, the
         * comment text and image strings.
         */
        public static class CommentListEntity {
            /**
             * The field is named isSeller, yet its accessors are isSeller() and
             * setSeller(boolean), so under JavaBeans rules the property is called seller.
             */
            private boolean isSeller;
            private String seller_id;
            private String buyer_id;
            private String name;
            private String identity;
            private String identity_en;
            /**
             * time is a plain string; no format is parsed or checked here.
             */
            private String time;
            /**
             * Defaults to 0 when unset; no range is enforced.
             */
            private int comment_level;
            private String comment_detail;
            /**
             * Null until setImg is called; each entry is a string and is not checked.
             */
            private List<String> img;

            public boolean isSeller() {
                return isSeller;
            }

            /**
             * Assigns to the isSeller field; the parameter is named seller, so it does not shadow
             * the field and no this prefix is needed.
             */
            public void setSeller(boolean seller) {
                isSeller = seller;
            }

            public void setBuyer_id(String buyer_id) {
                this.buyer_id = buyer_id;
            }

            public void setSeller_id(String seller_id) {
                this.seller_id = seller_id;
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

            /**
             * seller_id and buyer_id each have their own field, and isSeller is a separate flag
             * this class does not derive from them.
             */
            public String getSeller_id() {
                return seller_id;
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

            /**
             * Returns the stored list or null, so callers iterating it should check for null
             * first.
             */
            public List<String> getImg() {
                return img;
            }
        }
    }
}
