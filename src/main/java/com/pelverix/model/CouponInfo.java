/*
 * Adapter item for one coupon, holding an int status code, an end date as a long and the coupon
 * amount, all three read-only through getters.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class CouponInfo implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private int status;

    private long endDate;

    private int coupon;

    // 一天的毫秒数减一
    final long oneDayMillions = 1000 * 60 * 60 * 24 - 1;

    public int getStatus() {
        return status;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getCoupon() {
        return coupon;
    }
}
