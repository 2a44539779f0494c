/*
 * Supplies book-city ads from the GDT express-template SDK, which delivers ready-made ad views
 * rather than raw data. load() creates the manager and requests 8 ads. onADLoaded wraps each
 * returned view in a NativeAdResponse for mQueue and adds the view itself to nrMap, in the same
 * order. getAdvertEntity hands out responses, and getAdvertEntityView pairs a response with the
 * next view polled from nrMap, not one matched by key, caching the pair in map_view. show()
 * renders the view and keeps it in historyList so destroy() can release it. Both getters call
 * reload() when fewer than 5 items remain.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;
import com.yq.adt.NativeAdResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class BookCityForGDT extends ADBaseImpl {

    /**
     * Per instance, so each adapter pairs its own responses with its own views. destroy() empties
     * only this instance's queue.
     */
    private final Queue<NativeAdResponse> mQueue = new LinkedBlockingQueue<>();

    private final String TAG = BookCityForGDT.class.getSimpleName();

    private WeakReference<Activity> act;
    private String appId;
    private String adId;
    /**
     * Compared with 1 in getAdvertEntityView; with this value the low-stock reload there is
     * active.
     */
    private static final int LOAD_MODE = 1;
    /**
     * Created in load(), so reload() does nothing until load() has run once.
     */
    NativeExpressAD mADManager;
    /**
     * Express views not yet handed out, in arrival order: filled by onADLoaded and polled by
     * getAdvertEntityView.
     */
    private final Queue<NativeExpressADView> nrMap = new LinkedBlockingQueue<>();

    /**
     * Remembers the view already given to each response, keyed by buildKey. Repeat calls for one
     * response therefore get the same view instead of consuming another. Cleared on each non-empty
     * load and in destroy().
     */
    private final Map<String, View> map_view = new HashMap<>();

    BookCityForGDT(Activity act, String appId, String adId) {
        this.act = new WeakReference<>(act);
        this.appId = appId;
        this.adId = adId;
    }

    @Override
    public Adv_Type getAdvType() {
        return Adv_Type.gdt;
    }

    @Override
    public Conf getCfg() {
        Conf cfg = new Conf();
        cfg.setAppId(appId);
        cfg.setAdId(adId);
        return cfg;
    }

    @Override
    public void load() {
        MultiProcessFlag.setMultiProcess(true);
        // Full width, with the height left to the SDK.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        mADManager = new NativeExpressAD(getContextFromActivity(act.get()), adSize, appId, adId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // Turns the SDK error code and message into a FailModel so adCallback gets a
                // failure in the shared format.
                FailModel failModel = FailModel.toStr(adError.getErrorCode(), adError.getErrorMsg(), adId, Adv_Type.gdt);
                Log.e(TAG, "onNoAD(),err_msg=" + failModel.toFullMsg());
                adCallback.onAdFailed(failModel);
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                int size = 0;
                if (list != null) {
                    size = list.size();
                }
                Log.e(TAG, "onADLoaded(),list.size()=" + size);
                // A null or empty batch returns early, leaving map_view intact and adCallback
                // unnotified.
                if (size <= 0) {
                    return;
                }
                map_view.clear();
                List<NativeAdResponse> respList = new ArrayList<>();
                for (NativeExpressADView ev : list) {
                    // Each response is keyed by its view's hashCode as text; the response does not
                    // hold the view itself.
                    String key = String.valueOf(ev.hashCode());
                    NativeAdResponse resp = new NativeAdResponse(key, adId, Adv_Type.gdt);
                    AdData data = ev.getBoundData();
                    if (data != null) {
                        resp.setTitle(data.getTitle());
                    }
                    respList.add(resp);
                    Log.e(TAG, "onADLoaded(),nrMap.key()=" + key);
                    // Appended in the same order as the responses enter mQueue below.
                    nrMap.add(ev);
                }
                Log.e(TAG, "onADLoaded(),nrMap.size()=" + nrMap.size());
                mQueue.addAll(respList);
                // The whole batch is published at once, after the responses are already queued.
                PresentModel m = PresentModel.getInstance(adId, Adv_Type.gdt).setData(respList);
                adCallback.onAdPresent(m);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                // Passes back, as click data, the response that getAdvertEntityView set as this
                // view's tag.
                adCallback.onAdClick(ClickModel.getInstance(0, 2, adId, Adv_Type.gdt).setData(nativeExpressADView.getTag()));
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                adCallback.onAdDismissed(DismissModel.newInstance(adId, Adv_Type.gdt));
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        // Download ads start without an SDK confirmation prompt.
        mADManager.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        // Requests 8 ads; reload() asks for the same count.
        mADManager.loadAD(8);
    }

    @Override
    public void reload() {
        if (mADManager != null) {
            mADManager.loadAD(8);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Destroys from a copy, so the loop does not run over the live queue; nrMap itself is
        // cleared further down.
        Queue<NativeExpressADView> queueCopy = new LinkedBlockingQueue<>(nrMap);
        for (NativeExpressADView ev : queueCopy) {
            if (ev != null) {
                try {
                    ev.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        queueCopy.clear();

        // Views already shown were polled out of nrMap and are reachable only through historyList,
        // so they are destroyed here as well.
        if (historyList.size() > 0) {
            List<NativeExpressADView> l = new ArrayList<>(historyList);
            for (NativeExpressADView ev : l) {
                try {
                    ev.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            l.clear();
        }
        historyList.clear();
        nrMap.clear();
        mQueue.clear();
        map_view.clear();
    }

    @Override
    public NativeAdResponse getAdvertEntity(String adCode, Map<String, String> extras) {
        // The size is read before reload(), and results arrive later through onADLoaded. With 3
        // queued, a reload is requested and one of the 3 is returned; with 0, a reload is
        // requested and null is returned.
        int size = mQueue.size();
        if (size < 5) {
            reload();
        }
        if (size == 0) {
            Log.e(TAG, "getAdvertEntity(),mQueue.size() == 0");
            return null;
        }
        NativeAdResponse resp = mQueue.poll();
        Log.e(TAG, "getAdvertEntity(),size=" + mQueue.size());
        return resp;
    }


    /**
     * Every view passed to show(), kept so destroy() can release it.
     */
    private final List<NativeExpressADView> historyList = new ArrayList<>();

    @Override
    public void show(View vv, Object obj) {
        // Acts only when the caller passes the express view from getAdvertEntityView; obj is not
        // used.
        if (vv != null && vv instanceof NativeExpressADView) {
            final NativeExpressADView nr = (NativeExpressADView) vv;
            nr.render();
            nr.setClickable(false);
            historyList.add(nr);
        }
    }

    @Override
    public View getAdvertEntityView(View convertView, Object obj) {
        if (!(obj instanceof NativeAdResponse)) {
            Log.e(TAG, "getAdvertEntityView(),obj null -1");
            return null;
        }
        NativeAdResponse resp = (NativeAdResponse) obj;
        String key = buildKey(resp);
        // A cached view is returned without taking another one from nrMap or checking stock.
        if (map_view.containsKey(key)) {
            return map_view.get(key);
        }
        int size = nrMap.size();
        if (size < 5 && LOAD_MODE == 1) {
            reload();
        }
        if (size == 0) {
            Log.e(TAG, "getAdvertEntityView(),nrMap.size() == 0");
            return null;
        }
        // Polling can still give null if the queue is emptied between reading the size and this
        // call.
        NativeExpressADView nr = nrMap.poll();
        if (nr == null) {
            Log.e(TAG, "getAdvertEntityView(),obj null -2,nrMap.size()=" + nrMap.size());
            return null;
        }
        // The tag is what onADClicked reports back to adCallback.
        nr.setTag(obj);
        map_view.put(key, nr);
        return nr;
    }

    private String buildKey(NativeAdResponse r) {
        // Built from the response's hashCode, so responses with equal hashes share one cached
        // view.
        return "K_" + r.hashCode();
    }
}
