/*
 * Reward-video proxy for the sign-in video, reading its positions from the config's sign-video
 * list; loading, playback and callbacks are all inherited from AdvProxyByRewardVideo.
 */
package com.pelverix.adt;

import ad.model.AdConfig;
import ad.model.AdPositionList;

import app.stat.PageKey;

import android.app.Activity;

import com.pelverix.util.UserManager;

import java.util.Map;

/**
 * 签到看视频
 */
public class AdvProxyByRewardVideoBySign extends AdvProxyByRewardVideo {


    @Override
    public String getTAG() {
        // The hash code separates the log tags of concurrent instances.
        return AdvProxyByRewardVideoBySign.class.getSimpleName()+"_"+hashCode();
    }

    public AdvProxyByRewardVideoBySign(Activity wrAct, String h5Url, PageKey page,Map<String,Object> extra) {
        super(wrAct, h5Url, page, extra);
    }


    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        if (adConfig == null) {
            // No loaded ad config gives a null list.
            return null;
        }
        return adConfig.getSignVideo();
    }

}
