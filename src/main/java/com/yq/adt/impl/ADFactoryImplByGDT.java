/*
 * Maps each GDT factory hook inherited from BaseADFactoryImpl to a concrete ADRunnable, forwarding
 * the activity and ids to its constructor. It holds no state; every call builds a new object.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yq.adt.ADRunnable;

public class ADFactoryImplByGDT extends BaseADFactoryImpl {
    /**
     * Only the splash takes a skip TextView, passed on together with the container.
     */
    @Override
    public ADRunnable createSplashForGDT(Activity activity, ViewGroup adsParent, TextView skipView, String sdkId, String adId) {
        return new SplashForGDT(activity, adsParent, skipView, sdkId, adId);
    }
    @Override
    public ADRunnable createSplashPageForGDT(Activity activity, String sdkId, String adId) {
        return new SplashPageForGDT(activity, sdkId, adId);
    }

    /**
     * BannerForGDT adds its BannerView to this container on load() and clears the container on
     * destroy().
     */
    @Override
    public ADRunnable createBannerForGDT(Activity activity, ViewGroup mBannerContainer, String sdkId, String adId) {
        return new BannerForGDT(activity, mBannerContainer, sdkId, adId);
    }
    /**
     * Gets no container; BannerForGDTReading inflates its own layout in getAdvertEntityView.
     */
    @Override
    public ADRunnable createBannerForGDTReading(Activity activity, String sdkId, String adId) {
        return new BannerForGDTReading(activity, sdkId, adId);
    }
    @Override
    public ADRunnable createChapterForGDT(Activity act, String sdkId, String adId) {
        return new NewChapterForGDT(act, sdkId, adId);
    }
    @Override
    public ADRunnable createPageForGDT(Activity act, String sdkId, String adId) {
        return new ReaderPageForGDT(act, sdkId, adId);
    }
    @Override
    public ADRunnable createChapterMiddleForGDT(Activity act, String sdkId, String adId) {
        return new ChapterMiddleForGDT(act, sdkId, adId);
    }
    @Override
    public ADRunnable createBookCityForGDT(Activity act, String sdkId, String adId) {
        return new BookCityForGDT(act, sdkId, adId);
    }

    /**
     * The pub hook is served by BookCoverForGDT.
     */
    @Override
    public ADRunnable createPubForGdt(Activity act, String sdkId, String adId) {
        return new BookCoverForGDT(act, sdkId, adId);
    }

    /**
     * The two C2C page hooks differ only in the class they build, video or image.
     */
    @Override
    public ADRunnable createVideoPageC2CForGDT(Activity activity, String sdkId, String adId) {
        return new VideoPageC2CForGDT(activity, sdkId, adId);
    }

    @Override
    public ADRunnable createImagePageC2CForGDT(Activity act, String sdkId, String adId) {
        return new ImagePageC2CForGDT(act, sdkId, adId);
    }
}
