/*
 * Read-only snapshot of reading-time exchange progress: bean and coupon counts already exchanged
 * and still exchangeable, the reading time so far and still needed, and a top-limit flag.
 */
package com.pelverix.model;

import java.io.Serializable;

public class ExchangeStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private int readTimes;

    private int hasExchangedBean;

    private int hasExchangedCoupon;

    private int canExchangeBean;

    private int canExchangeCoupon;

    private int needReadTimes;

    /**
     * This is stored as its own flag; nothing here derives it from the counters, so it is read
     * directly rather than computed from the counts.
     */
    private boolean isTopLimit;

    /**
     * 当前阅读时长
     *
     * @return
     */
    public int getReadTimes() {
        return readTimes;
    }

    /**
     * 已兑换阅读券数量
     *
     * @return
     */
    public int getHasExchangedCoupon() {
        return hasExchangedCoupon;
    }

    /**
     * 可兑换阅读券数量
     *
     * @return
     */
    public int getCanExchangeCoupon() {
        return canExchangeCoupon;
    }

    /**
     * 兑换还需的阅读时长
     *
     * @return
     */
    public int getNeedReadTimes() {
        return needReadTimes;
    }

    public boolean isTopLimit() {
        return isTopLimit;
    }

    /**
     * 已兑换金币数量
     *
     * @return
     */
    public int getHasExchangedBean() {
        return hasExchangedBean;
    }

    /**
     * 可兑换金币数量
     *
     * @return
     */
    public int getCanExchangeBean() {
        return canExchangeBean;
    }
}
