/*
 * Fetches a promotion book from the server at startup, rewrites the app channel from it, queues
 * opening that book if it was not opened before, and records startup statistics. doInBackground
 * calls loadPromotionBook2, which stores the result in promotionBook and the call outcome in
 * loadSuccess. onFinally reads both to write stat records and, for certain perId values, to enable
 * and save the perId. checkPromotion is the entry point: it skips everything once Umeng is
 * initialized, loads only when exactly one activity exists, and reports to the listener from
 * onFinally.
 */
package com.pelverix.task.init;

import ad.model.ApkRemarkParam;

import analytics.AdStatHelper;

import com.core.sdk.core.Logger;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.ChannelBookInfo;
import com.pelverix.model.ReadProgress;
import com.pelverix.task.SaveRecordRunnable;
import com.pelverix.util.UserManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import app.api.ServerApi;

import app.stat.StatAction;
import app.stat.StatRecord;

import handler.AppHandler;

import kit.StringUtil;

public class LoadPromotionBookTask extends AppHandler {

    private final String from;

    /**
     * When false, loadPromotionBook2 returns null at once and onFinally writes no statistics.
     */
    private final boolean shouldLoad;

    private final String TAG = LoadPromotionBookTask.class.getSimpleName();

    /**
     * volatile because it is written by the background load and may be read from another thread
     * through getPromotionBook.
     */
    private volatile ApkRemarkParam promotionBook = null;

    /**
     * Set in the constructor, so the elapsed time logged in onFinally counts from construction,
     * not from the start of the load.
     */
    private final AtomicLong startTime = new AtomicLong(0);

    /**
     * Starts true and is set false only when the server call throws. A null response, or loading
     * being turned off, still leaves it true.
     */
    private final AtomicBoolean loadSuccess = new AtomicBoolean(true);

    @Override
    protected Object doInBackground() throws Exception {
        return loadPromotionBook2();
    }

    public LoadPromotionBookTask(String from, boolean shouldLoad) {
        this.from = from;
        startTime.set(System.currentTimeMillis());
        this.shouldLoad = shouldLoad;
    }


    public AtomicBoolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * Returns the fetched param even when the chapter or book id is missing. In that case the
     * channel is not changed and no book is queued.
     */
    protected ApkRemarkParam loadPromotionBook2() throws Exception {
        Logger.e(TAG, "doInBackground(),from=" + from);
        if (!shouldLoad) {
            return null;
        }
        ApkRemarkParam apkRemarkParam = null;
        try {
            apkRemarkParam = ServerApi.getInstance().loadPromotionBook();
            // A null result without an exception still counts as a successful call.
            loadSuccess.set(true);
        } catch (Exception e) {
            loadSuccess.set(false);
            Logger.e(TAG, "loadPromotionBook()接口调用出错：", e);
        }
        if (apkRemarkParam == null) {
            Logger.e(TAG, "");
            return null;
        }
        this.promotionBook = apkRemarkParam;
        String chapter_id = apkRemarkParam.getChapterId();
        if (StringUtil.isEmpty(chapter_id)) {
            Logger.e(TAG, "chapter_id is null");
            return apkRemarkParam;
        }
        String book_id = apkRemarkParam.getBookId();
        if (StringUtil.isEmpty(book_id)) {
            Logger.e(TAG, "book_id is null");
            return apkRemarkParam;
        }


        // Both channels are lowercased. A non-empty param channel becomes a suffix with a leading
        // underscore; for example, a param channel of "ABC" gives "_abc".
        String nowChannos = StringUtil.toLowerCase(SupperApplication.getChannel());
        String inParam = StringUtil.toLowerCase(apkRemarkParam.getChannel());
        String changeChannos = "";
        if (StringUtil.isNotEmpty(inParam)) {
            changeChannos = "_" + inParam;
        }

        if (!StringUtil.isNotEmpty(nowChannos) || !nowChannos.contains("")) {
            nowChannos = nowChannos + "" + changeChannos;
        }


        ChannelBookInfo channelBookInfo = apkRemarkParam.toApkRemarkInfo();

        // The channel computed above is stored on the book info, then persisted through
        // UserManager and set as the application channel.
        channelBookInfo.setChannel(nowChannos);


        Logger.e(TAG, "chapter_id=" + chapter_id + ",book_id=" + book_id + ",channelName=" + nowChannos);
        try {
            UserManager.saveChannel(nowChannos);
            SupperApplication.setChannel(nowChannos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The check uses the converted info's book id. The queued ReadProgress starts at position
        // -1 with the fetched chapter.
        boolean needOpenFlag = !ReadProgress.isOpened(channelBookInfo.getBookId());
        if (needOpenFlag) {
            MainActivity.addWork2(new ReadProgress(book_id, -1, chapter_id), TAG + "->doInBackground()");
        } else {
            Logger.e(TAG, "这本书籍已经打开过");
        }
        return apkRemarkParam;
    }


    public ApkRemarkParam getPromotionBook() {
        return promotionBook;
    }


    @Override
    protected void onFinally() {
        super.onFinally();
        if (shouldLoad) {
            // This first record is written whenever loading was on, with a status chosen from
            // loadSuccess.
            AdStatHelper.addToDB2(buildAction("", StatAction.view).addParamForAction("status", isLoadSuccess().get() ? "" : ""));
            ApkRemarkParam info = getPromotionBook();
            // The second record is written only when the call did not throw. It carries the
            // fetched info when a chapter id is present.
            if (isLoadSuccess().get()) {
                StatRecord startupStatRecord = buildAction("", StatAction.view);
                String status = "";
                if (info != null && StringUtil.isNotEmpty(info.getChapterId())) {
                    startupStatRecord.addParamForAction("info", info);
                    status = "";
                }
                startupStatRecord.addParamForAction("status", status);
                AdStatHelper.addToDB2(startupStatRecord);
            }

            if (info != null) {
                String perIdStr = info.getPerId();
                if (StringUtil.isNotEmpty(perIdStr)) {
                    // A non-numeric perId leaves 0, which matches none of the accepted values.
                    int perId = 0;
                    try {
                        perId = Integer.parseInt(perIdStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only 1, 2, 3 or 22 are accepted; for example, "22" parses to 22 and is
                    // accepted, while "4" is ignored. An accepted value is enabled and saved, and
                    // a SaveRecordRunnable is started on a new thread.
                    if (perId == 1 || perId == 2 || perId == 3 || perId == 22) {
                        UserManager.setPerIdEnabled(true, "LoadOpenBookTask->doInBackground()");
                        UserManager.savePerId(perId);
                        SupperApplication.startNewThread2(new SaveRecordRunnable(perId, ""));
                    }
                }
            }
        }
        Logger.e(TAG, "LoadOpenBookTask()->onFinally(),usedTime="+(System.currentTimeMillis()-startTime.get()));
    }

    /**
     * Builds a record with an empty page, the given target and the action's enum name.
     */
    private StatRecord buildAction(String target, StatAction action) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage("");
        record.setTarget(target);
        record.setAction(action.name());
        return record;
    }


    public interface PromotionCheckListener {

        /**
         * 促销检测结束
         */
        void onCheckCompleted(int status,ApkRemarkParam book);

    }


    public static void checkPromotion(String from, PromotionCheckListener listener) {
        boolean umengEnabled = InitUmengStatTask.isUmengEnabled();
        if (umengEnabled) {
            // No check once the SDKs are set up; the caller still hears that it ended.
            if (listener != null) {
                listener.onCheckCompleted(1, null);
            }
            return;
        }
        // With more than one activity the task still executes, but loadPromotionBook2 returns
        // null, so the listener receives a null book.
        int activityCount = SupperApplication.getActivityCount();
        boolean isNotestMarket = activityCount == 1;
        // The override notifies the listener only after the base onFinally has written its
        // statistics. The status passed is 1 on both paths in this method.
        LoadPromotionBookTask task = new LoadPromotionBookTask(from, isNotestMarket) {
            @Override
            protected Object doInBackground() throws Exception {
                return super.loadPromotionBook2();
            }

            @Override
            protected void onFinally() {
                super.onFinally();
                if(listener!=null){
                    listener.onCheckCompleted(1,getPromotionBook());
                }
            }
        };
        // The listener is notified from onFinally once the handler finishes.
        task.execute();
    }
}
