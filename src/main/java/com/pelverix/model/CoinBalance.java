/*
 * Holds two int balances, coin and coupon, read through getters; nothing in the class changes
 * them.
 */
package com.pelverix.model;

import java.io.Serializable;

public class CoinBalance implements Serializable {

    private static final long serialVersionUID = 1L;

    private int coin;

    private int coupon;

    public int getCoin() {
        return coin;
    }

    public int getCoupon() {
        return coupon;
    }
}
