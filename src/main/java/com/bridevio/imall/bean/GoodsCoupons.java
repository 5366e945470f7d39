/*
 * Carries the coupon lists for goods as two lists of AvailableCoupons entries, each entry holding
 * a coupon's id, title, amount, conditions, scope, validity and two extra text values. Every value
 * is kept as a String and passed through unchanged; nothing here parses or checks it. Both lists
 * start empty, and the inner entry type is tied to an enclosing GoodsCoupons instance.
 */
package com.bridevio.imall.bean;

import java.util.ArrayList;
import java.util.List;

public class GoodsCoupons {
    /**
     * Both lists start as empty ArrayLists, so the getters return a non-null list unless a setter
     * has replaced it with null.
     */
    List<AvailableCoupons> available_coupons = new ArrayList<>();//可使用优惠券
    List<AvailableCoupons> usable_coupons = new ArrayList<>();//可使用优惠券

    public List<AvailableCoupons> getAvailable_coupons() {
        return available_coupons;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getAvailable_coupons.
     */
    public void setAvailable_coupons(List<AvailableCoupons> available_coupons) {
        this.available_coupons = available_coupons;
    }

    public List<AvailableCoupons> getUsable_coupons() {
        return usable_coupons;
    }

    public void setUsable_coupons(List<AvailableCoupons> usable_coupons) {
        this.usable_coupons = usable_coupons;
    }

    /**
     * An inner, non-static class, so creating one needs an enclosing GoodsCoupons, as in
     * coupons.new AvailableCoupons().
     */
    public class AvailableCoupons{
        public String coupon_id;//优惠券编号
        public String coupon_name;//优惠券标题
        /**
         * The amount is text, so any sum or comparison needs parsing first.
         */
        public String coupon_price;//优惠金额
        public String available_price_desc;//使用条件描述（满多少可以用，或商品数量可用）
        public String coupon_desc;//优惠券描述
        public String available_scope;//可用商品范围描述
        public String validity_period;//有效期

        /**
         * Unlike the public fields above, this and coupon_preparing are private and reachable only
         * through their accessors.
         */
        private String coupon_duration;//优惠券时长

        private String coupon_preparing;

        public String getCoupon_preparing() {
            return coupon_preparing;
        }

        public void setCoupon_preparing(String coupon_preparing) {
            this.coupon_preparing = coupon_preparing;
        }
        public String getCoupon_duration() {
            return coupon_duration;
        }

        public void setCoupon_duration(String coupon_duration) {
            this.coupon_duration = coupon_duration;
        }

        public AvailableCoupons() {
        }

        public String getCoupon_id() {
            return coupon_id;
        }

        public void setCoupon_id(String coupon_id) {
            this.coupon_id = coupon_id;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public void setCoupon_name(String coupon_name) {
            this.coupon_name = coupon_name;
        }

        public String getCoupon_price() {
            return coupon_price;
        }

        public void setCoupon_price(String coupon_price) {
            this.coupon_price = coupon_price;
        }

        public String getAvailable_price_desc() {
            return available_price_desc;
        }

        public void setAvailable_price_desc(String available_price_desc) {
            this.available_price_desc = available_price_desc;
        }

        public String getCoupon_desc() {
            return coupon_desc;
        }

        public void setCoupon_desc(String coupon_desc) {
            this.coupon_desc = coupon_desc;
        }

        public String getAvailable_scope() {
            return available_scope;
        }

        public void setAvailable_scope(String available_scope) {
            this.available_scope = available_scope;
        }

        public String getValidity_period() {
            return validity_period;
        }

        public void setValidity_period(String validity_period) {
            this.validity_period = validity_period;
        }
    }

}
