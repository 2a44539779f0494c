/*
 * Abstract base for Sigmob ad implementations that holds the trimmed app and ad ids, the context
 * taken from the activity, and two stores for loaded ads: a string-keyed map kept in insertion
 * order and a queue of responses whose size is reported as the data size. destroy runs the parent
 * cleanup first and then empties both stores, while getCfg copies the ids into a new Conf on each
 * call.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;

import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;
import com.yq.adt.NativeAdResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sigmob广告基础类
 */

@SuppressWarnings("ALL")
public abstract class ADBaseImplBySig<T> extends ADBaseImpl {

    protected final String ids;         //广告id分隔用,
    protected List<String> adIdLst;     //广告id列表（如果有分割，则是列表）
    protected final String adId;        //广告单元ID

    protected final String appId;       //应用ID
    protected final Context wrAct;        //上下文
    public final String DEFAULT_TITLE = "Sig-mob";
    protected final Map<String, T> mNativeResponses = new LinkedHashMap<>();
    protected final Queue<NativeAdResponse> mQueue = new LinkedBlockingQueue<>();

    ADBaseImplBySig(Activity activity, String appId, String ids) {
        // A null ids or appId stays null; otherwise surrounding spaces are removed, so " 123 "
        // becomes "123".
        this.ids = ids != null ? ids.trim() : ids;
        this.appId = appId != null ? appId.trim() : appId;

        // adId holds the same trimmed string as ids, without any splitting.
        this.adId = ids != null ? ids.trim() : ids;

        //上下文
        this.wrAct = getContextFromActivity(activity);

    }

    public final Context getAct() {
        return wrAct;
    }

    @Override
    public final Adv_Type getAdvType() {
        return Adv_Type.sig_mob;
    }

    @Override
    public void destroy() {
        super.destroy();
        mNativeResponses.clear();
        mQueue.clear();
    }

    @Override
    public Conf getCfg() {
        Conf conf = new Conf();
        conf.setAppId(appId);
        conf.setAdId(adId);
        // adIdLst is passed as it stands, which is null unless a subclass has assigned it.
        conf.setAdIdLst(adIdLst);
        return conf;
    }

    @Override
    public int getDataSize() {
        return mQueue.size();
    }
}
