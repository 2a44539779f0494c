package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.ShowModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the ad runnables. The callbacks given to setCallback are kept in adCallback, which hands
 * every report to each of them.
 */
public abstract class ADBaseImpl implements ADRunnable {

    /** Load state of a proxy: 0 idle, 1 loading, 2 filled, 3 all failed, 4 failed without retry. */
    protected final AtomicInteger AB_LOAD_STATUS = new AtomicInteger(0);

    private final AtomicLong lastLoadTime = new AtomicLong(0);

    private Bundle extra;

    protected final ADCallBackImpl adCallback = new ADCallBackImpl();

    @Override
    public void setCallback(ADCallback cb) {
        adCallback.add(cb);
    }

    @Override
    public void removeCallBack(ADCallback cb) {
        adCallback.remove(cb);
    }

    @Override
    public void removeAll() {
        adCallback.clear();
    }

    @Override
    public List<ADCallback> getCallBackList() {
        return adCallback.toList();
    }

    @Override
    public void destroy() {
        removeAll();
    }

    @Override
    public void reload() {
        load();
    }

    @Override
    public Conf getCfg() {
        return null;
    }

    @Override
    public NativeAdResponse getAdvertEntity(String from, Map<String, String> params) {
        return null;
    }

    @Override
    public View getAdvertEntityView(View view, Object data) {
        return null;
    }

    @Override
    public void show(View view, Object data) {
    }

    @Override
    public void click(View view, Object data) {
    }

    @Override
    public void showTj(ShowModel showModel) {
    }

    @Override
    public int getRequestCount() {
        return 1;
    }

    @Override
    public int getDataSize() {
        return 0;
    }

    @Override
    public void resume(Object extra) {
    }

    @Override
    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

    @Override
    public Bundle getExtra() {
        return extra;
    }

    protected final void setLastLoadTime() {
        lastLoadTime.set(System.currentTimeMillis());
    }

    protected final long getLastLoadTime() {
        return lastLoadTime.get();
    }

    /**
     * Whether a failed load of this platform should move on to the next ad id. Every failure does.
     */
    protected boolean needRetry(Adv_Type type, int code, String msg) {
        return true;
    }

    protected static Context getContextFromActivity(Activity activity) {
        return activity;
    }

    protected static Context getContextFromView(View view) {
        return view == null ? null : view.getContext();
    }

    protected static boolean isNotEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** Sizes the view in pixels, keeping its other layout params. */
    protected static void setLayoutParamsByPX(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /** The shorter of two texts (the first when equal). */
    protected static String getMinStr(String a, String b) {
        return a.length() <= b.length() ? a : b;
    }

    /** The longer of two texts (the first when equal). */
    protected static String getMaxStr(String a, String b) {
        return a.length() >= b.length() ? a : b;
    }

    protected static boolean isDebug() {
        return Log.isLoggable("ADT", Log.DEBUG);
    }

    /**
     * Labels the ad's action button (when the layout has one as text): download for app ads, details
     * for the others.
     */
    protected static void updateBtnText(View root, NativeAdResponse resp) {
        if (root == null || resp == null) {
            return;
        }
        View btn = root.findViewById(R.id.iv_adv_look_info);
        if (btn instanceof TextView) {
            ((TextView) btn).setText(resp.getAdvType() == 1 ? "立即下载" : "查看详情");
        }
    }
}
