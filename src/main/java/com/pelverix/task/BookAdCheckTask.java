/*
 * Loads a self-run book-cover ad for the bookshelf and chooses which kind of shelf ad to use. run
 * fetches the cover banner once per process unless forced, stores it in the static shelfTag under
 * LOCK, and counts a caller's latch down. getAdvTypeFlag re-evaluates on every call. With a usable
 * banner it picks by the banner's weight; otherwise it checks the SDK ad configuration and records
 * a negative code for each reason none is usable.
 */
package com.pelverix.task;

import ad.model.AdBanner;
import ad.model.AdPositionList;
import ad.model.AdConfig;
import ad.model.ShelfAdHolder;
import app.api.BookStoreApi;
import com.core.sdk.core.Logger;
import com.pelverix.adt.ReaderPageForSelf;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.UserManager;
import com.yq.adt.Adv_Type;
import kit.GsonUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 加载书架书封广告
 */
public class BookAdCheckTask implements Runnable {
    private final CountDownLatch latch;
    private static volatile AdBanner shelfTag;
    private static final String TAG = BookAdCheckTask.class.getSimpleName();
    private static final Object LOCK = new Object();
    /**
     * 0 until the first run finishes, then 1 even if loading failed, so later runs skip loading
     * unless forced.
     */
    private static volatile AtomicInteger loadedFlag = new AtomicInteger(0);
    /**
     * 2 means use the cover banner. 1 means the banner lost the weight draw or an SDK ad type is
     * available. -1 means no position result, -4 an invalid result, -2 no shelf position, and -3 a
     * shelf position that resolves to none.
     */
    private static volatile AtomicInteger advTypeFlag = new AtomicInteger(0);
    private boolean forceFlag = false;

    public BookAdCheckTask(CountDownLatch latch) {
        this.latch = latch;
    }

    public BookAdCheckTask setForce(boolean force) {
        this.forceFlag = force;
        return this;
    }

    @Override
    public void run() {
        try {
            if (forceFlag||loadedFlag.get() == 0) {
                try {
                    loadShelfTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadedFlag.set(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (latch != null) {
                // Counted down in finally so a waiting caller is released even if loading throws.
                latch.countDown();
            }
            AdBanner ad = getCurrentShelfTag();
            Logger.e("ADV_LOAD_FLAG","LoadBookADTask->run(),end,bs_info="+(ad!=null?(""+ad.getTitle()):"空"));
        }
    }

    /**
     * 按书架书封权重随机决定广告类型标记，无书封时检查SDK广告
     */
    public static void checkBookAdConf2() {
        AdBanner sl = getCurrentShelfTag();
        if (sl == null) {
            checkSdkAdv();
        } else {
            // dd is a whole number from 1 to 101. With weight 30, flag 2 is set when dd is 1 to
            // 30, about 30 percent of calls.
            double d = Math.random() * 100 + 1;
            int dd = (int) Math.round(d);
            if (sl.getWeight() >= dd) {
                advTypeFlag.set(2);
            } else {
                advTypeFlag.set(1);
            }
        }
        Logger.e("ADV_LOAD_FLAG","LoadBookADTask->checkBookAdConf(),end,adv_type_flag="
                +advTypeFlag.get()
                +",bs_info="+(sl!=null?(""+sl.getTitle()):"空"));
    }

    private void loadShelfTag() {
        try {
            BookStoreApi api = new BookStoreApi();
            ShelfAdHolder holder = api.getBookShelfTags();
            // A null holder keeps the previous banner, while a holder with a null tag clears it.
            if (holder != null) {
                AdBanner ad = holder.getShelfTag();
                synchronized (LOCK) {
                    shelfTag = ad;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void checkSdkAdv() {
        AdConfig apr = UserManager.getAdvPosResult();
        if (apr == null) {
            Logger.e("ADV_LOAD_FLAG",TAG + "->checkHasSdkAdv(),AdvPosResult is null");
            advTypeFlag.set(-1);
        } else if (!apr.isValid()) {
            Logger.e("ADV_LOAD_FLAG",TAG + "->checkHasSdkAdv(),AdvPosResult is not valid");
            advTypeFlag.set(-4);
        } else {
            if (GlobalConfig.isDebugModel())
                Logger.e("ADV_LOAD_FLAG",TAG + "->checkHasSdkAdv(),apr=" + GsonUtil.getGson().toJson(apr));
            if (apr.getBookShelfMF() == null) {
                Logger.e("ADV_LOAD_FLAG",TAG + "->checkHasSdkAdv(),getBookShelfMF() is null");
                advTypeFlag.set(-2);
            } else {
                AdPositionList.CalcResult result = AdConfig.getAdvTypeByBookShelf();
                Logger.e("ADV_LOAD_FLAG",TAG + "->checkHasSdkAdv(),adv load. type:" + result.getAdv_type().name());
                if (result.getAdv_type() != Adv_Type.none) {
                    advTypeFlag.set(1);
                }
                else {
                    advTypeFlag.set(-3);
                }
            }
        }
    }

    /**
     * 可采用广告类型标记
     */
    public static int getAdvTypeFlag() {
        checkBookAdConf2();
        return advTypeFlag.get();
    }

    public static AdBanner getCurrentShelfTag() {
        // When shelfTag is set and checkAdvCanShow returns true, null is returned; otherwise the
        // stored banner is read under LOCK.
        if (shelfTag != null && ReaderPageForSelf.checkAdvCanShow(shelfTag.getRecommendId(), Adv_Type.self,"书架书封:" + shelfTag.getTitle(), ReaderPageForSelf.PAGE_TYPE_SHU_JIA_BOOK_COVER)) return null;
        synchronized (LOCK) {
            return shelfTag;
        }
    }

}
