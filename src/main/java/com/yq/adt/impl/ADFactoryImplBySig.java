/*
 * Supplies only the Sig reward-video hook, handing the extra map to a new RewardVideoForSig along
 * with the activity and ids.
 */
package com.yq.adt.impl;

import android.app.Activity;

import com.yq.adt.ADRunnable;

import java.util.Map;

public class ADFactoryImplBySig extends BaseADFactoryImpl{
    @Override
    public ADRunnable createSigRewardVideo(Activity activity, String sdkId, String adId, Map<String, Object> extra) {
        return new RewardVideoForSig(activity, sdkId, adId, extra);
    }
}
