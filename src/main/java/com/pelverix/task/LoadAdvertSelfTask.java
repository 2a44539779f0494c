/*
 * Loads two self-run advert lists, for the "ReadBanner" and "ReadEnd" positions, in parallel on a
 * two-thread pool. Each AdvertLoader fetches one position and counts down a shared latch when it
 * finishes. loadAdverts() waits on the latch, then reads both futures and copies any non-empty
 * result into its instance list. The banner list is exposed through getBannerList(), and the
 * static loadedCount holds the size of the last non-empty banner list.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.OperateAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p><b>描述: <b>任务，加载自有广告内容 </p>
 */
public class LoadAdvertSelfTask extends BaseRoboAsyncTask<Void> {

    public static class AdvertLoader implements Callable {

        private final String position;
        private final CountDownLatch latch;

        public AdvertLoader(String position, CountDownLatch latch) {
            this.position = position;
            this.latch = latch;
        }

        @Override
        public Object call() throws Exception {
            return loadAdverts();
        }

        /**
         * Errors are printed and turned into a null result. The latch is counted down in finally,
         * so it advances whether the fetch succeeded or not.
         */
        public List<OperateAd> loadAdverts() throws Exception {
            try {
                return ReaderApi.getInstance().getContentAdvertSelf(position);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                latch.countDown();
            }
        }
    }

    /**
     * Static, so every instance shares it, and it is only overwritten when a banner load returns
     * items. For example, loads of 3 and then 0 banners leave it at 3.
     */
    public static final AtomicInteger loadedCount = new AtomicInteger(0);

    private final List<OperateAd> endList = new ArrayList<>();

    private final List<OperateAd> bannerList = new ArrayList<>();


    @Override
    protected Void run() throws Exception {
        return loadAdverts();
    }

    public LoadAdvertSelfTask(Context context) {
        super(context);
    }

    protected Void loadAdverts() throws Exception {
        ExecutorService executorService = Executors.newFixedThreadPool(2);
        // The count of 2 matches the two submitted loaders, so await returns once both have
        // counted down.
        CountDownLatch latch = new CountDownLatch(2);
        Future bannerFuture = null;
        Future endFuture = null;
        try {
            bannerFuture = executorService.submit(new AdvertLoader("ReadBanner", latch));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            endFuture = executorService.submit(new AdvertLoader("ReadEnd", latch));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            latch.await();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // shutdown lets the running loaders finish but accepts no new tasks. It runs even when
            // the wait was interrupted.
            executorService.shutdown();

            if (bannerFuture != null) {
                // get() blocks until that loader has returned, so the result is complete even if
                // await ended early. A loader returns null on failure, and that case is skipped.
                List<OperateAd> tmpBannerList = (List<OperateAd>) bannerFuture.get();
                if (tmpBannerList != null && tmpBannerList.size() > 0) {
                    bannerList.addAll(tmpBannerList);
                    // Set to this load's size, not added to the previous count.
                    loadedCount.set(tmpBannerList.size());
                }
            }
            if (endFuture != null) {
                List<OperateAd> tmpEndList = (List<OperateAd>) endFuture.get();
                if (tmpEndList != null && tmpEndList.size() > 0) {
                    endList.addAll(tmpEndList);
                }
            }
        }

        return null;
    }

    public List<OperateAd> getBannerList() {
        return bannerList;
    }


}
