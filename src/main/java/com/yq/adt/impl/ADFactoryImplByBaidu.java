/*
 * Maps each Baidu factory hook inherited from BaseADFactoryImpl to its concrete ADRunnable,
 * passing the activity and the SDK and ad ids straight to the matching constructor. The factory
 * keeps no state, so every call returns a new instance that the caller then drives through
 * ADRunnable.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.yq.adt.ADRunnable;

public class ADFactoryImplByBaidu extends BaseADFactoryImpl {
    @Override
    public ADRunnable createSplashForBD(Activity activity, ViewGroup adsParent, String sdkId, String adId) {
        return new SplashForBD(activity, adsParent, sdkId, adId);
    }
    @Override
    public ADRunnable createSplashPageForBD(Activity activity, String sdkId, String adId) {
        return new SplashPageForBD(activity, sdkId, adId);
    }

    /**
     * Only the container banner takes screenWidth; BannerForBD derives the banner height from it.
     */
    @Override
    public ADRunnable createBannerForBD(Activity activity, ViewGroup mBannerContainer, String sdkId, String adId, int screenWidth) {
        return new BannerForBD(activity, mBannerContainer, sdkId, adId, screenWidth);
    }
    /**
     * The reading banner gets no container; it inflates its own layout when asked for a view.
     */
    @Override
    public ADRunnable createBannerForBDReading(Activity activity, String sdkId, String adId) {
        return new BannerForBDReading(activity, sdkId, adId);
    }
    @Override
    public ADRunnable createChapterForBD(Activity act, String sdkId, String adId) {
        return new NewChapterForBD(act, sdkId, adId);
    }
    @Override
    public ADRunnable createPageForBD(Activity act, String sdkId, String adId) {
        return new ReaderPageForBD(act, sdkId, adId);
    }
    @Override
    public ADRunnable createChapterMiddleForBD(Activity act, String sdkId, String adId) {
        return new ChapterMiddleForBD(act, sdkId, adId);
    }
    @Override
    public ADRunnable createBookCityForBD(Activity act, String sdkId, String adId) {
        return new BookCityForBD(act, sdkId, adId);
    }

    @Override
    public ADRunnable createBDBookCover(Activity act, String sdkId, String adId) {
        return new BookCoverForBD(act, sdkId, adId);
    }

}
