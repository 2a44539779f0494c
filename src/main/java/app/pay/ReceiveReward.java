package app.pay;

import java.io.Serializable;

/**
 * The answer to taking a recharge reward (api/RechargeReward/ReceiveReward).
 */
public class ReceiveReward implements Serializable {
    private static final long serialVersionUID = 1L;
}
