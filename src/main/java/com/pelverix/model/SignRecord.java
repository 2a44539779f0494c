/*
 * One sign-in entry for a list: user id, sign date and coin amount fixed at construction, plus a
 * future flag that setFuture can change. isVipSign has no setter, so within this class it keeps
 * its false default.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class SignRecord implements AdapterItem,Serializable {

    private static final long serialVersionUID = 1L;
    private String userID;
    private String signDate;
    private int goldNum;
    private boolean isFuture=false;
    private boolean isVipSign=false;

    public SignRecord(String userID, String signDate, int goldNum) {
        this.userID = userID;
        this.signDate = signDate;
        this.goldNum = goldNum;
    }

    public String getSignDate() {
        return signDate;
    }
    public void setFuture(boolean isFuture) {
        this.isFuture = isFuture;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public boolean isFuture() {
        return isFuture;
    }

    public boolean isVipSign(){
        return this.isVipSign;
    }
}
