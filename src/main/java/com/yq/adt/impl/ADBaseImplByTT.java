package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;

import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;
import com.yq.adt.NativeAdResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base of the TT (Pangle) ads. T is the SDK's ad type, kept in mNativeResponses under the key of
 * the NativeAdResponse queued for it. adId may list several ids separated by ",".
 */
public abstract class ADBaseImplByTT<T> extends ADBaseImpl {
    protected final String appId;
    protected final String adId;
    protected final List<String> adIdLst;
    protected final Map<String, T> mNativeResponses = new LinkedHashMap<>();
    protected final Queue<NativeAdResponse> mQueue = new LinkedBlockingQueue<>();
    private final WeakReference<Activity> wrActivity;

    ADBaseImplByTT(Activity act, String appId, String ids) {
        this.wrActivity = new WeakReference<>(act);
        this.appId = appId != null ? appId.trim() : null;
        List<String> lst = new ArrayList<>();
        if (ids != null) {
            for (String id : Arrays.asList(ids.split(","))) {
                if (id.trim().length() > 0) {
                    lst.add(id.trim());
                }
            }
        }
        this.adIdLst = lst;
        this.adId = lst.isEmpty() ? ids : lst.get(0);
    }

    protected String getTAG() {
        return getClass().getSimpleName();
    }

    protected final Activity getWeakActivity() {
        return wrActivity.get();
    }

    protected final Context getAct() {
        return getContextFromActivity(wrActivity.get());
    }

    /**
     * The id after current in the list, or null when current is the last or not in it.
     */
    protected static String getNextId(List<String> lst, String current) {
        if (lst == null) {
            return null;
        }
        int idx = lst.indexOf(current);
        return idx >= 0 && idx + 1 < lst.size() ? lst.get(idx + 1) : null;
    }

    @Override
    public Adv_Type getAdvType() {
        return Adv_Type.tt;
    }

    @Override
    public Conf getCfg() {
        Conf conf = new Conf();
        conf.setAppId(appId);
        conf.setAdId(adId);
        conf.setAdIdLst(adIdLst);
        return conf;
    }

    @Override
    public int getDataSize() {
        return mQueue.size();
    }

    @Override
    public void destroy() {
        super.destroy();
        mNativeResponses.clear();
        mQueue.clear();
    }
}
