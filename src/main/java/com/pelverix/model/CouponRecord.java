/*
 * Adapter item for one coupon record: the amount, a source string and addTime as a long, all
 * read-only for list display.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class CouponRecord implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private int coupon;

    private String source;

    private long addTime;

    public int getCoupon() {
        return coupon;
    }

    public String getSource() {
        return source;
    }

    public long getAddTime() {
        return addTime;
    }

}
