/*
 * Reward-video proxy for the sign-in repair card, reading its positions from the config's
 * sign-repair-video list and carrying a repair date for its callers.
 */
package com.pelverix.adt;

import ad.model.AdConfig;
import ad.model.AdPositionList;

import app.stat.PageKey;

import android.app.Activity;

import com.pelverix.util.UserManager;

import java.util.Map;

/**
 * 签到补签卡
 */
public class AdvProxyByRewardVideoBySignRepair extends AdvProxyByRewardVideo {


    /**
     * Only stored and returned here; nothing in this class uses it when picking or loading ads.
     */
    private String repairDate;

    @Override
    public String getTAG() {
        // The hash code separates the log tags of concurrent instances.
        return AdvProxyByRewardVideoBySignRepair.class.getSimpleName()+"_"+hashCode();
    }

    public AdvProxyByRewardVideoBySignRepair(Activity act, String biz_id, PageKey page,Map<String,Object> extra) {
        super(act, biz_id, page,extra);
    }


    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        if (adConfig == null) {
            // No loaded ad config gives a null list.
            return null;
        }
        return adConfig.getSignRepairVideo();
    }

    public String getRepairDate() {
        return repairDate;
    }

    public void setRepairDate(String repairDate) {
        this.repairDate = repairDate;
    }
}
