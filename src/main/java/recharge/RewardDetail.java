/*
 * Read-only reward offer: a description and its reward steps.
 */
package recharge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pay.RewardConfig;

/**
 * The recharge reward offer: its title and its steps.
 */
public class RewardDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String rewardDesc;
    private List<RewardConfig> rewardConfigs;

    public String getRewardDesc() {
        return rewardDesc;
    }

    public List<RewardConfig> getRewardConfigs() {
        // A missing list reads as a fresh empty one, so callers can loop without a null check.
        return rewardConfigs == null ? new ArrayList<RewardConfig>() : rewardConfigs;
    }
}
