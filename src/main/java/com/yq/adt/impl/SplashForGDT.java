/*
 * Fetches a GDT splash ad straight into the container in load and, as the SDK's listener, forwards
 * its events to adCallback: failures, presentation, exposure, clicks and dismissal. The skip view
 * doubles as a countdown, set on each tick. Present and exposure events carry the size type read
 * from the extra bundle.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;

import java.lang.ref.WeakReference;

/**
 * GDT full-screen splash shown in the given container, with the given skip view.
 */
public class SplashForGDT extends ADBaseImpl implements SplashADListener {
    private static final String TAG = SplashForGDT.class.getSimpleName();
    private static final int FETCH_DELAY = 3000;
    private final WeakReference<Activity> act;
    private final ViewGroup container;
    private final TextView skipView;
    private final String appId, adId;

    SplashForGDT(Activity activity, ViewGroup container, TextView skipView, String appId, String adId) {
        this.act = new WeakReference<>(activity);
        this.container = container;
        this.skipView = skipView;
        this.appId = appId;
        this.adId = adId;
    }

    @Override
    public Adv_Type getAdvType() {
        return Adv_Type.gdt;
    }

    @Override
    public Conf getCfg() {
        Conf conf = new Conf();
        conf.setAppId(appId);
        conf.setAdId(adId);
        return conf;
    }

    @Override
    public void load() {
        Activity activity = act.get();
        // A missing activity or container is reported as failure code -1 instead of a request.
        if (activity == null || container == null) {
            adCallback.onAdFailed(FailModel.toStr(-1, "no activity or container", adId, Adv_Type.gdt));
            return;
        }
        // The SDK both fetches and shows; there is no separate show step, and this object receives
        // every event.
        new SplashAD(activity, skipView, appId, adId, this, FETCH_DELAY).fetchAndShowIn(container);
        setLastLoadTime();
    }

    @Override
    public void onADDismissed() {
        // Dismissal is reported with from left at 0, whatever ended the ad.
        adCallback.onAdDismissed(DismissModel.newInstance(adId, Adv_Type.gdt));
    }

    @Override
    public void onNoAD(AdError error) {
        Log.e(TAG, "onNoAD(),code=" + error.getErrorCode() + ",msg=" + error.getErrorMsg());
        adCallback.onAdFailed(FailModel.toStr(error.getErrorCode(), error.getErrorMsg(), adId, Adv_Type.gdt));
    }

    @Override
    public void onADPresent() {
        adCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.gdt).put("KP_AD_SIZE_TYPE_KEY", getAdvSizeType()));
    }

    @Override
    public void onADClicked() {
        // Clicks use index 0 and adType 2.
        adCallback.onAdClick(ClickModel.getInstance(0, 2, adId, Adv_Type.gdt));
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        if (skipView != null) {
            // Milliseconds are rounded to whole seconds, e.g. 2400 gives 2 and 2600 gives 3.
            skipView.setText(String.valueOf(Math.round(millisUntilFinished / 1000f)));
        }
    }

    @Override
    public void onADExposure() {
        adCallback.onADExposed(PresentModel.getInstance(adId, Adv_Type.gdt).put("KP_AD_SIZE_TYPE_KEY", getAdvSizeType()));
    }

    /**
     * The loaded event is ignored; onADPresent marks the ad as shown.
     */
    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    /** The size ("全屏" full or "半屏" half) given in the extra KP_AD_SIZE_TYPE_KEY; full when absent. */
    private String getAdvSizeType() {
        Bundle extra = getExtra();
        // Either a missing bundle or a missing key yields the full-screen default.
        String size = extra == null ? null : extra.getString("KP_AD_SIZE_TYPE_KEY");
        return size == null ? "全屏" : size;
    }
}
