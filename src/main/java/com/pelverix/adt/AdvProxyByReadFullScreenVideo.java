/*
 * Reward-video proxy for the reading page's full-screen video slot, taking its positions from the
 * config's read-full-screen-video list. Only TT builds an actual full-screen ad; the sig_mob path
 * yields none. Both stat callbacks wrap the current advPos and page in a StatAdCallback. Callers
 * set a play flag, but playback is reported possible only while the inherited ar_last is also
 * present.
 */
package com.pelverix.adt;

import ad.model.AdConfig;
import ad.model.AdPositionList;

import app.stat.PageKey;

import android.app.Activity;

import com.pelverix.util.UserManager;
import com.yq.adt.ADRunnable;
import com.yq.adt.ADUtil;
import com.yq.adt.Adv_Type;
import com.yq.adt.VideoADCallback;

import java.util.Map;
import com.pelverix.adt.AdvProxyByChapterPageV2.StatAdCallback;

/**
 * 阅读页全屏视频
 */
public class AdvProxyByReadFullScreenVideo extends AdvProxyByRewardVideo{

    @Override
    public String getTAG() {
        // The hash code keeps the log tags of several live instances apart.
        return AdvProxyByReadFullScreenVideo.class.getSimpleName()+"_"+hashCode();
    }


    public AdvProxyByReadFullScreenVideo(Activity wrAct, String chapterID, PageKey page, Map<String,Object> extra) {
        super(wrAct, chapterID, page,extra);
    }

    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        if (adConfig == null) {
            // No loaded ad config means no positions, signalled by null.
            return null;
        }
        return adConfig.getReadFullScreenVideo();
    }


    @Override
    protected VideoADCallback getStatAdCallbackByTT() {
        return new StatAdCallback(advPos,Adv_Type.tt,page,this);
    }

    @Override
    protected VideoADCallback getStatAdCallbackBySig() {
        return new StatAdCallback(advPos, Adv_Type.sig_mob,page,this);
    }


    @Override
    protected ADRunnable createAdByTT(String appID,String codeID){
        return ADUtil.getTTFullScreenVideo(wrAct.get(),appID,codeID,null);
    }


    @Override
    protected ADRunnable createAdBySig(String appID,String codeID){
        // Always null, so a sig_mob position produces no ad here.
        return null;
    }

    /**
     * 是否可以播放全屏视频
     */
    private boolean canPlayVideo=false;

    public boolean isCanPlayVideo() {
        // A set flag alone is not enough; with ar_last null this returns false.
        return canPlayVideo&&ar_last!=null;
    }

    public void setCanPlayVideo(boolean canPlayVideo) {
        this.canPlayVideo = canPlayVideo;
    }


}
