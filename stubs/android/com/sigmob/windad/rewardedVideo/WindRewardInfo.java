// Stand-in for the Sigmob ad SDK (com.sigmob.windad, not served): no ad is ever filled; whether a shown video earned its reward.
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {
    private final boolean complete;

    WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
