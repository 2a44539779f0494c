/*
 * Factory that turns each request for an ad placement into a new TT-based implementation object,
 * returned as an ADRunnable for the caller to run. init only initialises the TTUtil singleton with
 * the given context. Each create method builds a fresh instance on every call and forwards its
 * arguments unchanged, so two calls with the same ids give two separate ad objects.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.yq.adt.ADRunnable;
import com.yq.adt.impl.config.TTUtil;

import java.util.Map;

/**
 * Android的广告生成工厂
 */
public class ADFactoryImpl extends BaseADFactoryImpl {

    @Override
    public void init(Context app, String... args) {
        // The args varargs are not read; only the app context is passed on.
        TTUtil.get().init(app);
    }

    @Override
    public ADRunnable createSplashForTT(Activity a, String appId, String adId, ViewGroup vg){
        return new SplashForTT(a, appId, adId, vg);
    }

    @Override
    public ADRunnable createSplashPageForTT(Activity a, String appId, String adId){
        return new SplashPageForTT(a, appId, adId);
    }

    @Override
    public ADRunnable createBannerForTT(Activity a, ViewGroup vg, String appId, String adId, int reload) {
        // The parameter order differs from the constructor: the container comes second here but
        // fourth in the BannerForTT call, and reload is passed through last.
        return new BannerForTT(a, appId, adId, vg, reload);
    }

    @Override
    public ADRunnable createBannerForTTReading(Activity a, String appId, String adId) {
        return new BannerForTTReading(a, appId, adId);
    }

    @Override
    public ADRunnable createBannerForTTReadingMode(Activity a, String appId, String adId, ViewGroup vg){
        return new BannerForTTReadingMode(a, appId, adId, vg);
    }

    @Override
    public ADRunnable createChapterForTT(Activity a, String appId, String adId){
        // Chapter requests are served by NewChapterForTT.
        return new NewChapterForTT(a, appId, adId);
    }

    @Override
    public ADRunnable createPageForTT(Activity a, String appId, String adId){
        return new ReaderPageForTT(a, appId, adId);
    }

    @Override
    public ADRunnable createPageForTTMode(Activity a, String appId, String adId){
        return new ReaderPageForTTMode(a, appId, adId);
    }

    @Override
    public ADRunnable createChapterMiddleForTT(Activity a, String appId, String adId){
        return new ChapterMiddleForTT(a, appId, adId);
    }

    @Override
    public ADRunnable createTTRewardVideo(Activity a, String appId, String adId, Map<String, Object> extra, String userID) {
        // extra and userID reach the reward video object exactly as received.
        return new RewardVideoForTT(a, appId, adId, extra, userID);
    }

    @Override
    public ADRunnable createVideoPageForTT(Activity a, String appId, String adId) {
        return new VideoPageForTT(a, appId, adId);
    }

    @Override
    public ADRunnable createTTBookCover(Activity a, String appId, String adId){
        return new BookCoverForTT(a, appId, adId);
    }

    @Override
    public ADRunnable createVideoPageC2CForTT(Activity a, String appId, String adId){
        return new VideoPageC2CForTT(a, appId, adId);
    }

    @Override
    public ADRunnable createImagePageC2CForTT(Activity a, String appId, String adId){
        return new ImagePageC2CForTT(a, appId, adId);
    }

    @Override
    public ADRunnable createTTFullVideo(Activity a, String appId, String adId){
        return new FullScreenVideoAdForTT(a, appId, adId);
    }

}
