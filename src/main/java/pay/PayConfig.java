package pay;

import com.pelverix.pay.PayType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import recharge.PayConfig2;
import recharge.RewardDetail;

/**
 * The recharge offer: the tiers (configs), the pay channels (platforms, PayType codes), the
 * user's discount and reward, whether this is the user's first recharge, and the channels paid in
 * a web page (wapPlatforms).
 */
public class PayConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final float[] DEFAULT_MONEY = {6, 30, 50, 100, 200};

    private List<PayConfig2> configs;
    private List<Integer> platforms;
    private List<Integer> wapPlatforms;
    private DiscountInfo discount;
    private RewardDetail rewardDetail;
    private boolean firstRecharge;

    /**
     * The offer used when the server gives none: WeChat and Alipay, tiers of 6 to 200 yuan at 100
     * coins a yuan.
     */
    public static PayConfig getDefault() {
        PayConfig pc = new PayConfig();
        pc.platforms = Arrays.asList(PayType.wxpay.code, PayType.alipay.code);
        int mask = PayType.wxpay.platformBit | PayType.alipay.platformBit;
        pc.configs = new ArrayList<>();
        for (float money : DEFAULT_MONEY) {
            pc.configs.add(new PayConfig2("default_" + (int) money, money, (int) money * 100, mask));
        }
        return pc;
    }

    public List<PayConfig2> getConfigs() {
        return configs;
    }

    public List<Integer> getPlatforms() {
        return platforms == null ? new ArrayList<Integer>() : platforms;
    }

    public DiscountInfo getDiscount() {
        return discount;
    }

    public RewardDetail getRewardDetail() {
        return rewardDetail;
    }

    public boolean isFirstRecharge() {
        return firstRecharge;
    }

    /** Whether this channel is paid in a web page rather than through its app SDK. */
    public boolean useWap(PayType payType) {
        return payType != null && wapPlatforms != null && wapPlatforms.contains(payType.code);
    }
}
