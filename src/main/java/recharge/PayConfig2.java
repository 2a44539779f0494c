package recharge;

import com.pelverix.R;
import com.pelverix.model.PayItem;
import com.pelverix.pay.PayType;

import java.io.Serializable;

/**
 * One recharge tier: pay money (yuan), get coin plus coupon; platform is the mask of the pay
 * channels (PayType.platformBit) that sell it.
 */
public class PayConfig2 implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private float money;
    private int coin;
    private int coupon;
    private int platform;
    private int discount;
    private boolean firstRechargeItem;
    private String saveMoneyLabel;

    public PayConfig2() {
    }

    public PayConfig2(String id, float money, int coin, int platform) {
        this.id = id;
        this.money = money;
        this.coin = coin;
        this.platform = platform;
    }

    /** The list entry of a pay channel (name and icon); null for one the app does not offer. */
    public static PayItem getPayType(PayType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case alipay:
                return new PayItem(type, "支付宝", R.drawable.ic_zfb_small);
            case wxpay:
                return new PayItem(type, "微信", R.drawable.ic_wx_small);
            case union_pay:
                return new PayItem(type, "云闪付", R.drawable.icon_ysf_pay_flag);
            case hw_pay:
                return new PayItem(type, "华为支付", R.drawable.icon_hw_pay_flag);
            default:
                return null;
        }
    }

    public String getId() {
        return id;
    }

    public float getMoney() {
        return money;
    }

    public int getCoin() {
        return coin;
    }

    public int getCoupon() {
        return coupon;
    }

    public int getPlatform() {
        return platform;
    }

    /** The discount in percent (85 = 8.5折); 0 = none. */
    public int getDiscount() {
        return discount;
    }

    public boolean hasDiscount() {
        return discount > 0 && discount < 100;
    }

    public boolean isFirstRechargeItem() {
        return firstRechargeItem;
    }

    public String getSaveMoneyLabel() {
        return saveMoneyLabel;
    }

    public void setSaveMoneyLabel(String saveMoneyLabel) {
        this.saveMoneyLabel = saveMoneyLabel;
    }
}
