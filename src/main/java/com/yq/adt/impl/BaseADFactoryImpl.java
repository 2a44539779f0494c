/*
 * Implements ADFactory without producing any ad: init does nothing and every create method returns
 * null whatever its arguments. A subclass can override only the creators it supports and inherit
 * null for the rest, so callers of a factory built on this class must treat a null ADRunnable as
 * no ad for that placement. The creators are split by ad network and placement, such as splash,
 * banner, reading page, chapter, book city and cover. Several also take a container view, a height
 * or an extra map, all ignored here.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yq.adt.ADFactory;
import com.yq.adt.ADRunnable;

import java.util.Map;

public class BaseADFactoryImpl implements ADFactory {
    /**
     * Ignores the context and arguments, so calling it any number of times has no effect.
     */
    @Override
    public void init(Context gContext,String... args) {

    }

    @Override
    public ADRunnable createPubForGdt(Activity activity, String publisherId, String adId) {
        return null;
    }

    /**
     * The container is not touched and no splash is built.
     */
    @Override
    public ADRunnable createSplashForTT(Activity activity, String publisherId, String adId, ViewGroup container) {
        return null;
    }

    /**
     * Container and skip view are ignored; null is returned.
     */
    @Override
    public ADRunnable createSplashForGDT(Activity activity, ViewGroup container, TextView skipView, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createSplashForBD(Activity activity, ViewGroup container, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createBannerForBDReading(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createSplashPageForTT(Activity activity,  String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createSplashPageForBD(Activity activity, String publisherId, String adId) {
        return  null;
    }

    @Override
    public ADRunnable createSplashPageForGDT(Activity activity, String publisherId, String adId) {
        return null;
    }

    /**
     * The extra map is not read, and null is returned.
     */
    @Override
    public ADRunnable createSigRewardVideo(Activity factory, String publisherId, String adId, Map<String, Object> ext) {
        return null;
    }

    /**
     * extraMap and from are ignored; no reward video is created.
     */
    @Override
    public ADRunnable createTTRewardVideo(Activity act, String publisherId, String adId, Map<String, Object> extraMap, String from) {
        return null;
    }

    @Override
    public ADRunnable createTTFullVideo(Activity act, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createBannerForTTReading(Activity act, String publisherId, String adId) {
        return null;
    }

    /**
     * Returns null; the container passed in is never used.
     */
    @Override
    public ADRunnable createBannerForTTReadingMode(Activity act, String publisherId, String adId, ViewGroup container) {
        return null;
    }

    @Override
    public ADRunnable createChapterForGDT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createVideoPageC2CForGDT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createImagePageC2CForGDT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createPageForGDT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createPageForBD(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createPageForTT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createPageForTTMode(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createVideoPageForTT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createChapterForBD(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createChapterForTT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createChapterMiddleForGDT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createChapterMiddleForBD(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createChapterMiddleForTT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createImagePageC2CForTT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createVideoPageC2CForTT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createBannerForGDT(Activity activity, ViewGroup mBannerContainer, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createBannerForGDTReading(Activity activity, String publisherId, String adId) {
        return null;
    }

    /**
     * Both ids and the height are ignored, so null comes back even with a valid container.
     */
    @Override
    public ADRunnable createBannerForTT(Activity mActivity, ViewGroup mBannerContainer, String mainId,String secondId, int height) {
        return null;
    }

    /**
     * height is ignored along with the container.
     */
    @Override
    public ADRunnable createBannerForBD(Activity activity, ViewGroup mBannerContainer, String publisherId, String adId, int height) {
        return null;
    }

    @Override
    public ADRunnable createBookCityForGDT(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createBookCityForBD(Activity activity, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createBDBookCover(Activity act, String publisherId, String adId) {
        return null;
    }

    @Override
    public ADRunnable createTTBookCover(Activity act, String publisherId, String adId) {
        return null;
    }
}
