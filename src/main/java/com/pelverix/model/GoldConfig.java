/*
 * Carries reward settings for reading and videos: a read-time cap, an interval, a per-interval
 * coin range, a new-user packet and an invite amount. loadDefaultConfig gives a preset instance,
 * and getMaxCoinCount derives the highest coin total the read-time cap allows.
 */
package com.pelverix.model;

import java.io.Serializable;

public class GoldConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    private int MaxReadTime;
    private int SpaceTime;
    private int MaxGold;
    private int MinGold;//最大金币数，最小金币数
    private int NewUserRedPacket;
    private double InviteUserMoney;
    private int videoGold;// 看一个视频可以得到的金币额度
    private int videoGoldNumber;

    public int getMaxReadTime() {
        return MaxReadTime;
    }

    public void setMaxReadTime(int maxReadTime) {
        MaxReadTime = maxReadTime;
    }

    public int getSpaceTime() {
        return SpaceTime;
    }

    public void setSpaceTime(int spaceTime) {
        SpaceTime = spaceTime;
    }

    public int getMaxGold() {
        return MaxGold;
    }

    public void setMaxGold(int maxGold) {
        MaxGold = maxGold;
    }

    public int getMinGold() {
        return MinGold;
    }

    public void setMinGold(int minGold) {
        MinGold = minGold;
    }

    public void setNewUserRedPacket(int newUserRedPacket) {
        NewUserRedPacket = newUserRedPacket;
    }

    public void setInviteUserMoney(double inviteUserMoney) {
        InviteUserMoney = inviteUserMoney;
    }

    public int getVideoGoldNumber() {
        return videoGoldNumber;
    }

    public int getVideoGold() {
        return videoGold;
    }

    /**
     * Fills only the read and invite fields, so videoGold and videoGoldNumber stay 0. The new-user
     * packet and invite money have setters but no getters in this class.
     */
    public static GoldConfig loadDefaultConfig() {
        GoldConfig goldConfig = new GoldConfig();
        goldConfig.setMaxReadTime(3 * 3600);
        goldConfig.setSpaceTime(30);
        goldConfig.setMaxGold(10);
        goldConfig.setMinGold(1);
        goldConfig.setNewUserRedPacket(10);
        goldConfig.setInviteUserMoney(0.50);
        return goldConfig;
    }

    public int getMaxCoinCount() {
        // Whole intervals in the read-time cap, times the per-interval maximum, using integer
        // division. With the defaults, 10800 / 30 = 360 intervals, and 360 * 10 = 3600. A
        // SpaceTime of 0 throws ArithmeticException.
        return ((MaxReadTime / SpaceTime) * MaxGold);
    }
}
