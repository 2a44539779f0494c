package com.pelverix.pay;

/**
 * The pay channels. code is the channel number the server lists in a pay config's platforms;
 * platformBit is its bit in a recharge tier's platform mask.
 */
public enum PayType {
    alipay(1), wxpay(2), union_pay(3), qq_pay(4), credit_pay(5), hw_pay(6), paypal(7), gg_pay(8);

    public final int code;
    public final int platformBit;

    PayType(int code) {
        this.code = code;
        this.platformBit = 1 << (code - 1);
    }

    /** The channel of a code; null for an unknown one. */
    public static PayType fromCode(int code) {
        for (PayType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }

    /** The channel of a platform number of a pay config (the same numbers as the codes). */
    public static PayType fromPlatform(int platform) {
        return fromCode(platform);
    }
}
