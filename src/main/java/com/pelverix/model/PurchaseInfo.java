/*
 * Serializable summary of purchase figures, payNum, buyCount and discount, each 0 until set.
 */
package com.pelverix.model;

import java.io.Serializable;

public class PurchaseInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * 总共已付费
     */
    private int payNum;
    
    /**
     * 累计购买金币
     */
    private int buyCount;
    
    /**
     * 平均每次折扣
     */
    private float discount;
    
    public int getPayNum() {
        return payNum;
    }
    
    public void setPayNum(int payNum) {
        this.payNum = payNum;
    }
    
    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }
    
    /**
     * Returned exactly as stored; any rounding or formatting for display is left to the caller.
     */
    public float getDiscount() {
        return discount;
    }
    
    public void setDiscount(float discount) {
        this.discount = discount;
    }

}
