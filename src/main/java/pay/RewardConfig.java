package pay;

import java.io.Serializable;

/**
 * One step of the recharge reward: rewardNum of rewardTypeDesc, and whether this user's recharges
 * reached it (rechargeStatus 1) or not (0).
 */
public class RewardConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String rewardDesc;
    private String rewardDetails;
    private int rewardNum;
    private String rewardTypeDesc;
    private int rechargeStatus;

    public String getRewardDesc() {
        return rewardDesc;
    }

    public String getRewardDetails() {
        return rewardDetails;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public String getRewardTypeDesc() {
        return rewardTypeDesc;
    }

    public int getRechargeStatus() {
        return rechargeStatus;
    }
}
