/*
 * Holds read-only counts of vouchers and beans as two ints, with getters and no setters.
 */
package com.pelverix.model;

import java.io.Serializable;

/** Vouchers and beans received. */
public class BuyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int coupon;
    private int bean;

    public int getCoupon() {
        return coupon;
    }

    public int getBean() {
        return bean;
    }
}
