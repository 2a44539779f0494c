/*
 * Loads the book-city carousel adverts for the "CarouselsAd" position. The task result is Void, so
 * the list is read afterwards through getBanners().
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.OperateAd;

import java.util.List;

/**
 * <p><b>描述: <b>加载书城轮播广告</p>
 */
public class LoadAdvertSelfBookCityBannerTask extends BaseRoboAsyncTask<Void> {

    @Inject
    ReaderApi bannerService;

    /**
     * Null until loadBanners() has run, and also null if the service returns null.
     */
    private List<OperateAd> banners;

    public LoadAdvertSelfBookCityBannerTask(Context context) {
        super(context);
    }

    @Override
    protected Void run() throws Exception {
        return loadBanners();
    }


    protected Void loadBanners() throws Exception {
        banners = bannerService.getContentAdvertSelf("CarouselsAd");
        return null;
    }

    public List<OperateAd> getBanners() {
        return banners;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
