/*
 * Runs a fallback chain of rewarded-video ads for one slot. The subclass supplies the slot's
 * positions, initAd turns them into runnables with a ChainCallback each, and loadAt walks them
 * while cur marks the one loading. items and chainCallbacks are parallel lists that share an
 * index, and ar_last is what show, getAdvType and getExtra act on. Callers set the callback and
 * any extra bundle, call load, and call show after onAdPresent. destroy drops everything, after
 * which load builds the chain anew from the config.
 */
package com.pelverix.adt;

import ad.model.AdPosition;
import ad.model.AdPositionList;

import app.stat.PageKey;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import analytics.AdStatHelper;

import com.core.sdk.core.Logger;
import com.pelverix.activity.GuideActivity;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.ADUtil;
import com.yq.adt.Adv_Type;
import com.yq.adt.VideoADCallback;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import com.yq.adt.impl.ShowParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rewarded video over the positions of one slot (getAdvPosLst), in priority order: load() tries
 * the first; a failure moves on to the next, and only the failure of the last reaches the
 * callback. The first to fill becomes ar_last, which show() plays. The reward is the callback's
 * onRewardVerify, which the video's SDK gives once the video has been watched through.
 */
public abstract class AdvProxyByRewardVideo {

    /**
     * Held weakly so the proxy does not keep the activity alive. Runnables are built with whatever
     * wrAct.get() returns at that moment, which may be null.
     */
    protected final WeakReference<Activity> wrAct;
    protected final String advPos;
    protected final PageKey page;
    private final Map<String, Object> extra;
    /**
     * items and chainCallbacks gain entries together in initAd, so index i of one matches index i
     * of the other.
     */
    private final List<AdvItem> items = new ArrayList<>();
    private final List<ChainCallback> chainCallbacks = new ArrayList<>();
    /**
     * Written by a ChainCallback and read by show, getAdvType and getExtra, each of which copies
     * it to a local first.
     */
    protected volatile ADRunnable ar_last;
    private ADCallback callback;
    /**
     * Kept so that runnables built after setExtra also get the bundle.
     */
    private Bundle extraBundle;
    /**
     * Stays -1 until the first loadAt; the chain ignores failures from any other index.
     */
    private int cur = -1;

    public AdvProxyByRewardVideo(Activity act, String advPos, PageKey page, Map<String, Object> extra) {
        this.wrAct = new WeakReference<>(act);
        this.advPos = advPos;
        this.page = page;
        this.extra = extra;
    }

    public String getTAG() {
        // The hashCode tells instances apart in the log.
        return AdvProxyByRewardVideo.class.getSimpleName() + "_" + hashCode();
    }

    /** The positions of this slot; null when no ad config is loaded. */
    protected abstract AdPositionList getAdvPosLst();

    protected VideoADCallback getStatAdCallbackByTT() {
        return new StatAdCallback(advPos, Adv_Type.tt, page, this);
    }

    protected VideoADCallback getStatAdCallbackBySig() {
        return new StatAdCallback(advPos, Adv_Type.sig_mob, page, this);
    }

    protected ADRunnable createAdByTT(String appID, String codeID) {
        // The user ID comes from the extra map and is passed as text, so an Integer 42 becomes
        // "42". With no map or no entry it is null.
        Object userID = extra == null ? null : extra.get("userID");
        return ADUtil.getTTRewardVideo(wrAct.get(), appID, codeID, extra, null, userID == null ? null : String.valueOf(userID));
    }

    protected ADRunnable createAdBySig(String appID, String codeID) {
        return ADUtil.getSigRewardVideo(wrAct.get(), appID, codeID, extra, null);
    }

    /** Builds a runnable per tt and sig_mob position, once; other types are skipped. */
    private void initAd() {
        // Builds the chain only once. After destroy clears items it builds again, and a config
        // that yields no runnable is retried on each load.
        if (!items.isEmpty()) {
            return;
        }
        AdPositionList apl = getAdvPosLst();
        // A missing list or position list gives an empty chain. Otherwise a copy is sorted, so
        // sortLst is never handed the list that apl holds.
        List<AdPosition> lst = apl == null || apl.getApLst() == null ? new ArrayList<AdPosition>()
                : AdPositionList.sortLst(new ArrayList<>(apl.getApLst()));
        for (AdPosition ap : lst) {
            ADRunnable ar = null;
            VideoADCallback stat = null;
            // Type names match ignoring case, so "TT" and "tt" both give a tt runnable.
            if (Adv_Type.tt.name().equalsIgnoreCase(ap.getAdv_type_name())) {
                ar = createAdByTT(ap.getAppId(), ap.getAdId());
                stat = getStatAdCallbackByTT();
            } else if (Adv_Type.sig_mob.name().equalsIgnoreCase(ap.getAdv_type_name())) {
                ar = createAdBySig(ap.getAppId(), ap.getAdId());
                stat = getStatAdCallbackBySig();
            }
            // Other types and null runnables are skipped, so indexes count only the runnables that
            // were built.
            if (ar == null) {
                continue;
            }
            // items.size() before the add is the index this runnable gets in items, which
            // ChainCallback compares with cur.
            ChainCallback cb = new ChainCallback(items.size(), stat);
            ar.setCallback(cb);
            if (extraBundle != null) {
                ar.setExtra(extraBundle);
            }
            items.add(new AdvItem(ar, ap));
            chainCallbacks.add(cb);
        }
        Logger.e(getTAG(), "initAd(),items.size()=" + items.size());
    }

    public void load() {
        initAd();
        // With no runnable, load returns without telling the callback anything.
        if (items.isEmpty()) {
            Logger.e(getTAG(), "load(),no ad position");
            return;
        }
        loadAt(0);
    }

    private void loadAt(int index) {
        // cur is set before load so that a failure reported during load passes the index check.
        cur = index;
        Logger.e(getTAG(), "loadAt(),index=" + index + ",adId=" + items.get(index).getAp().getAdId());
        items.get(index).getAdr().load();
    }

    public void setCallback(ADCallback callback) {
        this.callback = callback;
    }

    /** Gives every runnable its chain callback again (a runnable may have dropped it). */
    public void resetCallback() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).getAdr().setCallback(chainCallbacks.get(i));
        }
    }

    public Adv_Type getAdvType() {
        ADRunnable ar = ar_last;
        return ar == null ? Adv_Type.none : ar.getAdvType();
    }

    /** Plays the filled video; with none, a ShowParam comes back with status 2. */
    public void show(View view, Object param) {
        ADRunnable ar = ar_last;
        if (ar != null) {
            ar.show(view, param);
        } else if (param instanceof ShowParam) {
            ((ShowParam) param).setStatus(2);
        }
    }

    public void setExtra(Bundle bundle) {
        // Stored for later, and applied to the runnables already built; initAd applies it to any
        // built after this.
        this.extraBundle = bundle;
        for (AdvItem item : items) {
            item.getAdr().setExtra(bundle);
        }
    }

    public Bundle getExtra() {
        ADRunnable ar = ar_last;
        return ar != null ? ar.getExtra() : extraBundle;
    }

    public void destroy() {
        for (AdvItem item : items) {
            // Each destroy is caught on its own, so one failing runnable doesn't stop the rest
            // from being destroyed.
            try {
                item.getAdr().destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        items.clear();
        chainCallbacks.clear();
        ar_last = null;
        callback = null;
    }

    private VideoADCallback videoCallback() {
        // Only a VideoADCallback receives preload, play and reward events; a plain ADCallback gets
        // present, fail, click and dismiss only.
        return callback instanceof VideoADCallback ? (VideoADCallback) callback : null;
    }

    /**
     * The callback of the runnable at index: statistics first, then the proxy's callback; a failure
     * of the runnable being loaded moves the chain on.
     */
    private class ChainCallback extends VideoADCallback {
        private final int index;
        private final VideoADCallback stat;

        ChainCallback(int index, VideoADCallback stat) {
            this.index = index;
            this.stat = stat;
        }

        @Override
        public void onPreLoad() {
            VideoADCallback cb = videoCallback();
            if (cb != null) {
                cb.onPreLoad();
            }
        }

        @Override
        public void onAdPresent(PresentModel model) {
            // After destroy clears items, a late fill from a released runnable is ignored here.
            if (index >= items.size()) {
                return;
            }
            // The filled runnable becomes the one show plays; statistics hear of it first, then
            // the caller's callback.
            ar_last = items.get(index).getAdr();
            if (stat != null) {
                stat.onAdPresent(model);
            }
            if (callback != null) {
                callback.onAdPresent(model);
            }
        }

        @Override
        public void onAdFailed(FailModel model) {
            if (stat != null) {
                stat.onAdFailed(model);
            }
            // A failure from a runnable that isn't the one loading is counted in statistics but
            // moves nothing.
            if (index != cur) {
                return;
            }
            // With three runnables, a failure at 0 loads 1, a failure at 1 loads 2, and a failure
            // at 2 goes to the callback.
            if (index + 1 < items.size()) {
                loadAt(index + 1);
            } else if (callback != null) {
                callback.onAdFailed(model);
            }
        }

        @Override
        public void onAdClick(ClickModel model) {
            if (callback != null) {
                callback.onAdClick(model);
            }
        }

        @Override
        public void onAdDismissed(DismissModel model) {
            if (callback != null) {
                callback.onAdDismissed(model);
            }
        }

        @Override
        public void onVideoStartPlay(PresentModel data) {
            VideoADCallback cb = videoCallback();
            if (cb != null) {
                cb.onVideoStartPlay(data);
            }
        }

        @Override
        public void onVideoPlayComplete(PresentModel data) {
            VideoADCallback cb = videoCallback();
            if (cb != null) {
                cb.onVideoPlayComplete(data);
            }
        }

        @Override
        public void onRewardVerify(boolean verify, PresentModel data) {
            VideoADCallback cb = videoCallback();
            if (cb != null) {
                cb.onRewardVerify(verify, data);
            }
        }
    }

    /**
     * Reports each fill and failure of the slot's SDKs to the ad statistics.
     */
    public static class StatAdCallback extends VideoADCallback {
        private final String advPos;
        private final Adv_Type advType;
        private final PageKey page;
        private final WeakReference<AdvProxyByRewardVideo> wrProxy;

        public StatAdCallback(String advPos, Adv_Type advType, PageKey page, AdvProxyByRewardVideo proxy) {
            this.advPos = advPos;
            this.advType = advType;
            this.page = page;
            this.wrProxy = new WeakReference<>(proxy);
        }

        @Override
        public void onAdPresent(PresentModel model) {
            // Statistics are sent only while the proxy is still reachable.
            if (wrProxy.get() != null) {
                GuideActivity.reportSdkAdRequest(advPos, true, advType, page, AdStatHelper.createMap(model.getAdId()));
            }
        }

        @Override
        public void onAdFailed(FailModel model) {
            if (wrProxy.get() != null) {
                Map<String, String> map = AdStatHelper.createMap(model.getAdId());
                // The full failure message goes out under errorcode, next to the ad ID.
                map.put("errorcode", model.toFullMsg());
                GuideActivity.reportSdkAdRequest(advPos, false, advType, page, map);
            }
        }

        @Override
        public void onAdClick(ClickModel model) {
        }

        @Override
        public void onAdDismissed(DismissModel model) {
        }

        @Override
        public void onPreLoad() {
        }

        @Override
        public void onVideoStartPlay(PresentModel data) {
        }

        @Override
        public void onVideoPlayComplete(PresentModel data) {
        }

        @Override
        public void onRewardVerify(boolean verify, PresentModel data) {
        }
    }
}
