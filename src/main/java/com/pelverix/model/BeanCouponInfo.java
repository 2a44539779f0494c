/*
 * Serializable pair of counts, bean and coupon, with getters only, so both stay 0 unless written
 * without setters, e.g. by deserialization.
 */
package com.pelverix.model;

import java.io.Serializable;

public class BeanCouponInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * t豆个数
     */
    private int bean;

    /**
     * 优惠卷张数
     */
    private int coupon;


    public int getBean() {
        return bean;
    }


    public int getCoupon() {
        return coupon;
    }

}
