/*
 * Background handler that refreshes the ad configuration and then checks the book ad
 * configuration. It submits an ad-config worker and a BookAdCheckTask to a two-thread pool, waits
 * on a shared latch for both, then runs BookAdCheckTask.checkBookAdConf2. The worker calls
 * loadAdConfig2 up to two times. loadAdConfig2 skips the network if the cached config was updated
 * within five seconds; otherwise it fetches a new config and caches it through UserManager. The
 * worker counts the latch down in a finally block.
 */
package com.pelverix.task.conf;

import com.core.sdk.core.Logger;
import com.pelverix.model.GlobalConfig;
import com.pelverix.task.BookAdCheckTask;
import com.pelverix.util.UserManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ad.model.AdConfig;

import app.api.ReaderApi;

import handler.AppHandler;

import kit.DateUtil2;
import kit.ExceptionUtil;
import kit.GsonUtil;

public class LoadAdvConfigTask extends AppHandler {

    private final String from;

    @Override
    protected Object doInBackground() throws Exception {
        return runInBackground();
    }

    public LoadAdvConfigTask(String from) {
        this.from = from;
    }

    protected Void runInBackground() throws Exception {
        loadAllAdvSources();
        return null;
    }

    /**
     * A new pool and latch are created on every call, so overlapping runs do not share workers or
     * counts.
     */
    private void loadAllAdvSources() {
        Logger.e("ADV_LOAD_FLAG","LoadAdvConfigTask->run()start,from="+from);
        ExecutorService service = Executors.newFixedThreadPool(2);
        // The count of 2 matches the two submitted tasks, so the wait ends only after each of them
        // has counted down once.
        CountDownLatch countDownLatch = new CountDownLatch(2);
        service.submit(new AdvConfigRetryWorker(countDownLatch));
        service.submit(new BookAdCheckTask(countDownLatch));
        try {
            // Blocks this handler's background thread. An interruption is caught and printed, and
            // the finally block still runs.
            countDownLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // shutdown lets the submitted tasks finish but accepts no new ones, which releases
            // this call's pool threads once both tasks are done.
            service.shutdown();
            try {
                // Runs after the wait, so when the wait completes normally, any config saved by
                // the worker is already in UserManager.
                BookAdCheckTask.checkBookAdConf2();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.e("ADV_LOAD_FLAG","LoadAdvConfigTask->run()end,from="+from);
        }
    }


    /**
     * @return 2 when a new config was loaded, 1 when a recent or older config is kept, 0 otherwise
     */
    private static int loadAdConfig2() {
        AdConfig oldApr = UserManager.getAdConfig();
        AdConfig apr = null;
        String str = null;
        boolean debug = GlobalConfig.isDebugModel();
        long now = System.currentTimeMillis();
        if (oldApr != null) {
            try {
                long updateTime = oldApr.getUpdateTime();
                // abs measures the distance either way, so a stored time slightly in the future
                // also counts as recent. Example: updated 3000 ms ago gives 3000 < 5000, so the
                // method returns 1 without calling the server.
                long updateBetweenTime = Math.abs(now - updateTime);
                if (updateBetweenTime < 5 * 1000) {
                    if (debug) {
                        Logger.e("ADV_LOAD_FLAG", "LoadAdvConfigTask->loadAdConfig(),oldApr.updateDate=" + DateUtil2.formatDate(updateTime, "yyyy-MM-dd HH:mm:ss") + ",now=" + DateUtil2.formatDate(now, "yyyy-MM-dd HH:mm:ss") + ",oldApr.str=" + GsonUtil.getGson().toJson(oldApr));
                    }
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A failed fetch leaves apr null; in debug mode the stack trace becomes the logged text.
        try {
            apr = ReaderApi.getInstance().getShowAdvertConfigs();
        } catch (Exception e) {
            e.printStackTrace();
            if (debug) {
                str = ExceptionUtil.getStackTrace(e);
            }
        }
        if (apr != null) {
            if (debug) {
                str = GsonUtil.getGson().toJson(apr);
            }
            // Only a non-null result is saved, so a failed fetch keeps the previously cached
            // config.
            UserManager.saveAdConfig(apr);
        }
        if (debug) {
            Logger.e("ADV_LOAD_FLAG", "LoadAdvConfigTask->loadAdConfig(),str=" + str);
        }
        if (apr != null) {
            return 2;
        } else if (oldApr != null) {
            return 1;
        }
        return 0;
    }

    private static class AdvConfigRetryWorker implements Runnable {

        private final CountDownLatch countDownLatch;

        public AdvConfigRetryWorker(CountDownLatch countDownLatch) {
            this.countDownLatch=countDownLatch;
        }

        @Override
        public void run() {
            try{
                // At most two attempts. A positive state stops the loop, while state 0 (no new
                // config and none cached) or an exception leads to the second try.
                for (int i = 1; i <= 2; i++) {
                    try {
                        int state = loadAdConfig2();
                        if (state > 0) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Counting down in finally releases the waiting handler even if the loop throws
                // something unexpected.
                countDownLatch.countDown();
            }
        }
    }
}
