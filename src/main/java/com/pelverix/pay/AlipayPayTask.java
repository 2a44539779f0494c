package com.pelverix.pay;

import android.app.Activity;

/**
 * The recharge centre's Alipay purchase: AlipayTask, with the amounts read as money and gold.
 */
public class AlipayPayTask extends AlipayTask {

    public AlipayPayTask(Activity activity, String configId, float money, int coin, String userID, int discount) {
        super(activity, configId, money, coin, userID, discount);
    }

    public float getMoney() {
        return getPayMoney();
    }

    public int getGold() {
        return getPayCoin();
    }
}
