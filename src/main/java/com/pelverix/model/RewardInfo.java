/*
 * Serializable, read-only reward record: the count and face value of reward tickets, an expiry
 * time kept as a string, a claimed status as an int, and a bean count.
 */
package com.pelverix.model;

import java.io.Serializable;

public class RewardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 奖励券张数
     */
    private int num;

    /**
     * 奖励券面额
     */
    private int reward;

    /**
     * 过期时间
     */
    private String expireTime;

    /**
     * 是否已领取
     */
    private int status;

    private int beanNum;

    public int getNum() {
        return num;
    }

    public int getReward() {
        return reward;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public int getStatus() {
        return status;
    }

    public int getBeanNum() {
        return beanNum;
    }
}
