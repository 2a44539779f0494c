/*
 * Reward-video proxy for watching a video instead of ads, reading its positions from the config's
 * video-free-read-reward list; everything else is inherited from AdvProxyByRewardVideo.
 */
package com.pelverix.adt;

import ad.model.AdConfig;
import ad.model.AdPositionList;

import app.stat.PageKey;

import android.app.Activity;

import com.pelverix.util.UserManager;

import java.util.Map;

/**
 * 看视频不看广告
 */
public class AdvProxyByRewardVideoByNoAdv extends AdvProxyByRewardVideo {

    @Override
    public String getTAG() {
        // The hash code separates the log tags of concurrent instances.
        return AdvProxyByRewardVideoByNoAdv.class.getSimpleName() + "_" + hashCode();
    }


    public AdvProxyByRewardVideoByNoAdv(Activity act, String biz_id, PageKey page, Map<String, Object> extra) {
        super(act, biz_id, page, extra);
    }

    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        if (adConfig == null) {
            // No loaded ad config gives a null list.
            return null;
        }
        return adConfig.getVideoFreeReadReward();
    }
}
