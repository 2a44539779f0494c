/*
 * Works out how many coins a chapter costs the current user for a given book and unit price, with
 * a display text, and returns them in a new PayInfo along with the user's VIP state. VIP status
 * comes from UserManager's VipInfo, and the free and discount rules come from User and Book.
 */
package com.pelverix.model;

import java.io.Serializable;

public class PayInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private int needPayCoin;
    private String payDesc ;

    private boolean isVipUser = false;

    public int getNeedPayCoin() {
        return needPayCoin;
    }

    public void setNeedPayCoin(int needPayCoin) {
        this.needPayCoin = needPayCoin;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public void setVipUser(boolean vipUser) {
        isVipUser = vipUser;
    }

    /**
     * Rules are tried in a fixed order and the first match wins: global free, VIP book for a VIP
     * user, free book, discounted book, then the plain price. A null book throws
     * NullPointerException unless the global-free branch is taken.
     */
    public static PayInfo getInstance(Book book, int unitPriceCoinNum) {
        int needPayCoin = unitPriceCoinNum;
        String desc = "";
        VipInfo vipInfo = com.pelverix.util.UserManager.getVipInfo();
        boolean isVipUser = false;
        // A user counts as VIP only when VipInfo exists and its free time is positive.
        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            isVipUser = true;
        }
        if (User.hasGlobalFree()) {
            needPayCoin = 0;
            desc = User.getTextOnGlobalFree();
        } else if (book.isVip() && isVipUser) {
            needPayCoin = 0;
            desc = "VIP用户也是VIP书籍-免费";
        } else if (book.hasFree()) {
            needPayCoin = 0;
            desc = "限免";
        } else if (book.hasDiscount()) {
            // The discount price replaces the unit price entirely, for VIP and non-VIP users
            // alike.
            needPayCoin = book.getDiscountGoldNum();
            desc = needPayCoin + "分一章";
        } else {
            if (isVipUser) {
                // Takes 20% off and rounds up, so a unit price of 11 gives ceil(8.8) = 9 coins.
                needPayCoin = (int) Math.ceil(unitPriceCoinNum * 0.8f);
                desc = "是VIP用户但不是VIP书籍-享8折";
            } else {
                desc = "无任何优惠-" + unitPriceCoinNum + "金币";
            }
        }

        PayInfo payInfo = new PayInfo();
        payInfo.setNeedPayCoin(needPayCoin);
        payInfo.setPayDesc(desc);
        payInfo.setVipUser(isVipUser);
        return payInfo;
    }

}
