/*
 * Fans out Sigmob rewarded-video callbacks from one shared listener to listeners registered per
 * placement. Callers register a listener under a key with addListener and drop it with
 * removeListener or clear. Each callback walks a snapshot of the keys and forwards only to
 * listeners whose key equals the callback's placementId, ignoring case. Listeners are held through
 * weak references, so registering does not keep them alive, and a collected listener is skipped
 * silently. The single instance from getInstance owns the map, so all registrations share it.
 */
package com.yq.adt.impl;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProxyWindRewardedVideoAdListener implements WindRewardedVideoAdListener {
    /**
     * Insertion order is kept, so matching listeners are called in the order their keys were first
     * added. Putting an existing key again replaces the listener but keeps its position.
     */
    private final Map<String, WeakReference<WindRewardedVideoAdListener>> adListenerMap;

    private ProxyWindRewardedVideoAdListener() {
        adListenerMap = new LinkedHashMap<>();
    }

    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static ProxyWindRewardedVideoAdListener proxy;

    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * still create only one instance.
     */
    public static ProxyWindRewardedVideoAdListener getInstance() {
        if (proxy == null) {
            synchronized (ProxyWindRewardedVideoAdListener.class) {
                if (proxy == null) {
                    proxy = new ProxyWindRewardedVideoAdListener();
                }
            }
        }
        return proxy;
    }

    /**
     * A null listener is ignored and leaves any existing entry for the key in place. Returning
     * this allows chained calls.
     */
    public ProxyWindRewardedVideoAdListener addListener(String key, WindRewardedVideoAdListener listener) {
        if (listener == null) return this;
        adListenerMap.put(key, new WeakReference<WindRewardedVideoAdListener>(listener));
        return this;
    }

    /**
     * A null key is ignored, and removing an unknown key changes nothing.
     */
    public ProxyWindRewardedVideoAdListener removeListener(String key) {
        if (key == null) return this;
        adListenerMap.remove(key);
        return this;
    }

    /**
     * Drops every registration, so later callbacks reach nobody until listeners are added again.
     */
    public void clear(){
        adListenerMap.clear();
    }

    // Copy of the keys so listeners may be added or removed while dispatching
    private List<String> getKeyLst() {
        List<String> _keyLst = new ArrayList<>();
        _keyLst.addAll(adListenerMap.keySet());
        return _keyLst;
    }

    @Override
    public void onVideoAdLoadSuccess(String placementId) {
        // Iterates the copied keys, so a listener that removes itself while handling the callback
        // does not disturb the loop. For example, with keys "abc" and "xyz", a placementId of
        // "ABC" reaches only the "abc" listener.
        for (String _key : getKeyLst()) {
            WeakReference<WindRewardedVideoAdListener> _li = adListenerMap.get(_key);
            // The entry can be missing if it was removed during an earlier call in this same loop.
            if (_li == null) continue;
            WindRewardedVideoAdListener _iv = _li.get();
            // A listener whose referent was collected is skipped, but its entry stays in the map
            // until it is removed or cleared.
            if (_iv == null) continue;
            // Several keys that differ only in case all match the same placementId and are all
            // called.
            if (!_key.equalsIgnoreCase(placementId)) continue;
            _iv.onVideoAdLoadSuccess(placementId);
        }
    }

    @Override
    public void onVideoAdPreLoadSuccess(String placementId) {
        for (String _key : getKeyLst()) {
            WeakReference<WindRewardedVideoAdListener> _li = adListenerMap.get(_key);
            if (_li == null) continue;
            WindRewardedVideoAdListener _iv = _li.get();
            if (_iv == null) continue;
            if (!_key.equalsIgnoreCase(placementId)) continue;
            _iv.onVideoAdPreLoadSuccess(placementId);
        }
    }

    @Override
    public void onVideoAdPreLoadFail(String placementId) {
        for (String _key : getKeyLst()) {
            WeakReference<WindRewardedVideoAdListener> _li = adListenerMap.get(_key);
            if (_li == null) continue;
            WindRewardedVideoAdListener _iv = _li.get();
            if (_iv == null) continue;
            if (!_key.equalsIgnoreCase(placementId)) continue;
            _iv.onVideoAdPreLoadFail(placementId);
        }
    }

    @Override
    public void onVideoAdPlayStart(String placementId) {
        for (String _key : getKeyLst()) {
            WeakReference<WindRewardedVideoAdListener> _li = adListenerMap.get(_key);
            if (_li == null) continue;
            WindRewardedVideoAdListener _iv = _li.get();
            if (_iv == null) continue;
            if (!_key.equalsIgnoreCase(placementId)) continue;
            _iv.onVideoAdPlayStart(placementId);
        }
    }

    @Override
    public void onVideoAdPlayEnd(String placementId) {
        for (String _key : getKeyLst()) {
            WeakReference<WindRewardedVideoAdListener> _li = adListenerMap.get(_key);
            if (_li == null) continue;
            WindRewardedVideoAdListener _iv = _li.get();
            if (_iv == null) continue;
            if (!_key.equalsIgnoreCase(placementId)) continue;
            _iv.onVideoAdPlayEnd(placementId);
        }
    }

    @Override
    public void onVideoAdClicked(String placementId) {
        for (String _key : getKeyLst()) {
            WeakReference<WindRewardedVideoAdListener> _li = adListenerMap.get(_key);
            if (_li == null) continue;
            WindRewardedVideoAdListener _iv = _li.get();
            if (_iv == null) continue;
            if (!_key.equalsIgnoreCase(placementId)) continue;
            _iv.onVideoAdClicked(placementId);
        }
    }

    @Override
    public void onVideoAdClosed(WindRewardInfo rewardInfo, String placementId) {
        // The reward info is forwarded as received to each matching listener.
        for (String _key : getKeyLst()) {
            WeakReference<WindRewardedVideoAdListener> _li = adListenerMap.get(_key);
            if (_li == null) continue;
            WindRewardedVideoAdListener _iv = _li.get();
            if (_iv == null) continue;
            if (!_key.equalsIgnoreCase(placementId)) continue;
            _iv.onVideoAdClosed(rewardInfo, placementId);
        }
    }

    @Override
    public void onVideoAdLoadError(WindAdError error, String placementId) {
        // The error object is forwarded as received, and only to listeners registered for this
        // placement.
        for (String _key : getKeyLst()) {
            WeakReference<WindRewardedVideoAdListener> _li = adListenerMap.get(_key);
            if (_li == null) continue;
            WindRewardedVideoAdListener _iv = _li.get();
            if (_iv == null) continue;
            if (!_key.equalsIgnoreCase(placementId)) continue;
            _iv.onVideoAdLoadError(error, placementId);
        }
    }

    @Override
    public void onVideoAdPlayError(WindAdError error, String placementId) {
        for (String _key : getKeyLst()) {
            WeakReference<WindRewardedVideoAdListener> _li = adListenerMap.get(_key);
            if (_li == null) continue;
            WindRewardedVideoAdListener _iv = _li.get();
            if (_iv == null) continue;
            if (!_key.equalsIgnoreCase(placementId)) continue;
            _iv.onVideoAdPlayError(error, placementId);
        }
    }
}
