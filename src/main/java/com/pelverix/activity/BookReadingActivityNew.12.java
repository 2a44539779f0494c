package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.model.TtsVoice;
import com.pelverix.model.TtsResponse;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.Book;
import com.pelverix.task.BatchBuyTask;
import app.download.ChapterDownloadTask;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.BookPathUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.widget.ProgressCircleImageView;
import com.yq.adt.ADCallback;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import exception.CoinNotEnoughException;

import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

import pub.devrel.easypermissions.EasyPermissions;

import app.reader.ChapterCallbackHub;
import app.reader.PageLayoutManager;

import roboguice.inject.InjectView;

import analytics.AdStatHelper;
import analytics.StatEvent;

import app.stat.StatAction;

/**
 * 小说阅读界面
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, EasyPermissions.PermissionCallbacks, ChapterCallbackHub {

    /**
     * Speaker chosen for the current session, which may differ from the saved default. It is kept
     * across state save and restore.
     */
    private volatile String curTmpSpeaker;

    public final AtomicLong activeTime;

    private AtomicBoolean autoPlayEnabled;

    /**
     * Holds the discount from the last pay config; null means none has been received yet.
     */
    private final AtomicReference<pay.DiscountInfo> animRef;
    private final AtomicBoolean endReached;
    private final AtomicBoolean adLoading;


    private void refreshSpeakerList() {
        SpeechUtility utility = SpeechUtility.getUtility();
        if (utility == null) {
            return;
        }
        String speakerList = utility.getParameter("tts");
        if (StringUtil.isEmpty(speakerList)) {
            return;
        }

        TtsResponse ttsResponse = null;
        try {
            ttsResponse = GsonUtil.getGson().fromJson(speakerList, new TypeToken<TtsResponse>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (ttsResponse == null || ttsResponse.getResult() == null) {
            return;
        }
        List<TtsVoice> voiceList = ttsResponse.getResult().getTts();
        if (voiceList == null || voiceList.size() == 0) {
            return;
        }
        int size = voiceList.size();
        Map<String, TtsVoice> tmpMap = new HashMap<>();
        String selectedSpeaker = null;
        StringBuilder sbr = new StringBuilder();
        // Walking the list from the end means the lowest-index voice wins twice over: in tmpMap
        // when two voices share a name, and as selectedSpeaker when several are flagged "1".
        for (int i = size - 1; i >= 0; i--) {
            TtsVoice voice = voiceList.get(i);
            tmpMap.put(voice.getName(), voice);
            if ("1".equals(voice.getSelected())) {
                selectedSpeaker = voice.getName();
            }
            sbr.append(voice.getNickname() + ",");
        }
        Logger.e(tag, "speakerList.size()=" + size + ",speakerList=" + sbr.toString());

        if (selectedSpeaker == null) {
            selectedSpeaker = "xiaojing";
        }
        if (!selectedSpeaker.equals(UserManager.getDefaultSpeaker())) {
            UserManager.setDefaultSpeaker(selectedSpeaker);
            savePreference(selectedSpeaker);
        }

        // A temporary speaker already chosen is kept; only an empty one takes the default.
        if (StringUtil.isEmpty(curTmpSpeaker)) {
            curTmpSpeaker = selectedSpeaker;
        }
        if (ttsHelper != null) {
            ttsHelper.setSpeaker(curTmpSpeaker);
        }
        // An empty saved list is first seeded with the selected speaker.
        List<String> currentList = UserManager.getSpeakerList();
        if (currentList.size() == 0) {
            savePreference(selectedSpeaker);
        }
        Map<String, String> currentMap = UserManager.toSpeakerMap(currentList);
        // The saved list is topped up to three names, in server order, skipping names it already
        // holds.
        if (currentList.size() < 3) {
            for (int i = 0; i < voiceList.size(); i++) {
                String speakerName = voiceList.get(i).getName();
                if (currentList.size() < 3) {
                    if (!currentMap.containsKey(speakerName)) {
                        currentList.add(speakerName);
                        currentMap.put(speakerName, speakerName);
                    }
                }
                if (currentList.size() >= 3) {
                    break;
                }
            }
        }
        // The selected speaker is moved or inserted at the front. Only the first three entries are
        // shown below, so a fourth entry stays hidden.
        if (currentMap.containsKey(selectedSpeaker)) {
            currentList.remove(selectedSpeaker);
        }
        currentList.add(0, selectedSpeaker);
        currentMap.put(selectedSpeaker, selectedSpeaker);

        boolean isSpeaking = ttsHelper != null && ttsHelper.isRunning();
        Logger.e(tag, "defaultSpeaker=" + selectedSpeaker + ",curTmpSpeaker=" + curTmpSpeaker + ",isRunning=" + isSpeaking);
        // fontSizeViews must hold at least three views; valueAt takes them in key order.
        for (int i = 0; i < 3; i++) {
            TextView tv = fontSizeViews.valueAt(i);
            TtsVoice voice1 = i < currentList.size() ? tmpMap.get(currentList.get(i)) : null;

            // A saved name the server no longer offers leaves its slot blank and invisible.
            if (voice1 == null) {
                tv.setVisibility(View.INVISIBLE);
                tv.setText("");
                tv.setTag("");
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(voice1.getNickname());
                tv.setTag(voice1.getName());
            }
            // While speech is running the highlight follows the temporary speaker; otherwise it
            // follows the default.
            String currentSpeakerName = selectedSpeaker;
            if (isSpeaking && StringUtil.isNotEmpty(curTmpSpeaker)) {
                currentSpeakerName = curTmpSpeaker;
            }
            if (voice1 != null && currentSpeakerName.equalsIgnoreCase(voice1.getName())) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Only a non-empty temporary speaker is saved.
        if (StringUtil.isNotEmpty(curTmpSpeaker)) {
            outState.putString("cur_tmp_speaker", curTmpSpeaker);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored value only fills an empty field and never replaces a speaker already set.
            if (StringUtil.isEmpty(curTmpSpeaker)) {
                curTmpSpeaker = savedInstanceState.getString("cur_tmp_speaker");
            }
        }
    }

    @Override
    protected StatEvent getCurrentSF() {
        Book book = getCurBook();
        if (book != null) {
            return book.getBookSF();
        }
        return super.getCurrentSF();
    }

    @Override
    protected int batchBuyFromCurrent(int willBuyCount) {
        Book book = getCurBook();
        PageLayoutManager helper = readerView.getHelper();
        int chapterSize = helper.getChapterCount();
        // With no chapters, or a request for zero, nothing is bought and 0 is returned.
        if (chapterSize == 0) {
            ToastUtil.show(this, "helper.getChapterSize() is 0");
            return 0;
        }
        if (willBuyCount == 0) {
            ToastUtil.show(this, "请选择章节");
            return 0;
        }
        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            return 0;
        }
        updateBuyInfo(book);

        List<ChapterInfo> curChapters = new ArrayList<>();
        // Falls back to chapter 0 when the current page record cannot be read.
        int currentChapterIndex = 0;
        try {
            currentChapterIndex = readerView.getCurPageInfo().getStartRecord().getChapterIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }

        float score = getBook3().getBookScore();
        String bookID = book.getBookID();
        // batchStatus value 2 is read as batch status. In that case the current chapter is
        // skipped, and chapters already on disk count toward the limit.
        boolean isBatchStatus = batchStatus.get() == 2;
        // A score of exactly 0 takes the download path: chapters that cost nothing or are
        // ad-unlocked are queued for download, and nothing is charged.
        if (score == 0f) {
            int needBuyCount = 0;
            // Worked case in batch status, willBuyCount 3, current chapter 5. Chapter 5 is
            // skipped. Chapter 6 is on disk, so needBuyCount is 1. Chapter 7 is missing and free,
            // so it becomes 2 and is queued. Chapter 8 is missing and paid, so nothing changes.
            // Chapter 9 is missing and free, so it becomes 3 and the loop stops. The method
            // returns 2.
            for (int i = currentChapterIndex; i < chapterSize; i++) {
                ChapterItem chapterItem = helper.getChapters().get(i);
                ChapterInfo chapterInfo = chapterItem.getChapterInfo();
                String localPath = BookPathUtil.getChapterPath(bookID, chapterInfo.getId());
                if (isBatchStatus && i == currentChapterIndex) {
                    continue;
                }
                if (FileUtil.fileExist(localPath)) {
                    if (isBatchStatus) {
                        needBuyCount++;
                    }
                } else {
                    boolean payDownload = chapterInfo.getCoin() <= 0 || isAdEnabled(chapterInfo.getId());
                    if (payDownload) {
                        if (isBatchStatus) {
                            needBuyCount++;
                        }
                        curChapters.add(chapterInfo);
                    }
                    // The stop test sits only in the missing-file branch, so chapters already on
                    // disk never end the loop by themselves.
                    if (needBuyCount >= willBuyCount || curChapters.size() >= willBuyCount) {
                        break;
                    }
                }
            }
            if (curChapters.size() > 0) {
                User user = UserManager.getUser();
                String uid = user != null ? user.getUserID() : "";
                for (ChapterInfo chapterInfo : curChapters) {
                    ChapterDownloadTask.startDownload(this, null, chapterInfo, uid, getBook3());
                }
                ToastUtil.show(this, "已加入到下载列表!");
                refreshDownloadState();
            } else if (isBatchStatus) {
                ToastUtil.show(this, "已加入到下载列表!");
                refreshDownloadState();
            }
            // Returns the number of chapters queued, not needBuyCount.
            return curChapters.size();
        } else {
            int totalCoinAll = 0;
            List<ChapterInfo> waitBuyChapterList = new ArrayList<>();
            // Paid path: chapters on disk, free or ad-unlocked are skipped, and at most
            // willBuyCount chapters are collected with their coins summed.
            for (int i = currentChapterIndex; i < chapterSize; i++) {
                ChapterItem chapterItem = helper.getChapters().get(i);
                ChapterInfo chapterInfo = chapterItem.getChapterInfo();
                String localPath = BookPathUtil.getChapterPath(bookID, chapterInfo.getId());
                if (FileUtil.fileExist(localPath)) {
                    continue;
                }
                boolean payDownload = chapterInfo.getCoin() <= 0 || isAdEnabled(chapterInfo.getId());
                if (payDownload) {
                    continue;
                }
                waitBuyChapterList.add(chapterInfo);
                totalCoinAll = totalCoinAll + chapterInfo.getCoin();
                if (waitBuyChapterList.size() >= willBuyCount) {
                    break;
                }
            }
            int currentBuyCount = waitBuyChapterList.size();
            if (currentBuyCount > 0) {
                // The amount charged comes from calcRealPayNum, so it need not equal totalCoinAll.
                int realPayNum = calcRealPayNum(waitBuyChapterList, totalCoinAll, getBook3());
                User user = UserManager.getUser();
                int totalCoinCount = 0;
                int totalCouponCount = 0;
                if (user != null) {
                    // The gold balance is narrowed to int before the comparison.
                    totalCoinCount = (int) user.getAndroidGoldNum();
                    totalCouponCount = user.getCoupon();
                }
                VipInfo vipInfo = UserManager.getVipInfo();
                boolean vipFree = getBook3().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0L;
                // Coins and coupons are pooled against the price. A VIP book with remaining free
                // time skips this balance check entirely.
                if (!vipFree && totalCoinCount + totalCouponCount < realPayNum) {
                    showCoinNotEnough(realPayNum, 2);
                    // With too little balance nothing is bought and 0 is returned; the chosen
                    // chapters and raw sum are handed to savePendingBuy.
                    savePendingBuy(waitBuyChapterList, totalCoinAll, getBook3());
                    return 0;
                } else {
                    // The network is checked again just before the purchase task starts.
                    if (!NetworkUtil.isAvailable(this)) {
                        showNetWorkDialog("提示", "网络已断开,请设置网络");
                        return 0;
                    }
                    new BatchBuyTask(this, book, waitBuyChapterList, realPayNum) {
                        @Override
                        protected void onSuccess(Boolean aBoolean) throws Exception {
                            onPurchaseSuccess(aBoolean);
                        }

                        @Override
                        protected void onPreExecute() throws Exception {
                            super.onPreExecute();
                            BookReadingActivityNew.this.showProgress("处理中...");
                        }

                        protected void onPurchaseSuccess(Boolean aBoolean) throws Exception {
                            // onSuccess routes here, so the base success handling runs before
                            // anything below. A false result stops after that.
                            super.onSuccess(aBoolean);
                            if (!aBoolean) {
                                return;
                            }
                            BookReadingActivityNew.this.onChaptersBought(getBook(), getChapters());
                            AdStatHelper.addToDB(BookReadingActivityNew.this.createDefaultPageEvent(StatAction.purchase,
                                    null, "金币消耗").addParamForAction("gold", getPayNum3()));
                            String uid = "";
                            StatUtil.onEvent("Read_Batch_Purchase", "" + getPayNum3());
                            User user = UserManager.getUser();
                            if (user != null) {
                                uid = user.getUserID();
                            }
                            for (ChapterInfo chapterInfo : getChapters()) {
                                // Downloads go through the application's default message sender
                                // rather than the activity.
                                ChapterDownloadTask.startDownload(BaseApplication.getDefaultMessageSender(), null, chapterInfo, uid, getBook());
                            }
                            String msg = isVipFree() ? "下载成功" : "购买成功!";
                            ToastUtil.show(SupperApplication.getInstance(), msg);
                            BookReadingActivityNew.this.addBookToCart(false);
                            BookReadingActivityNew.this.hideRechargeLayout();
                            BookReadingActivityNew.this.refreshDownloadState();
                            BookReadingActivityNew.this.hideBuyDialog();
                            BookReadingActivityNew.this.loadUserInfo(uid);
                        }


                        @Override
                        protected void onException(Exception e) throws RuntimeException {
                            // A shortage reported by the server opens the recharge dialog instead
                            // of the default error handling.
                            if (e instanceof CoinNotEnoughException) {
                                BookReadingActivityNew.this.showRechargeDialog();
                            } else {
                                super.onException(e);
                            }
                        }

                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            // Runs on every outcome, so the progress dialog opened in onPreExecute
                            // is always closed.
                            BookReadingActivityNew.this.closeProgress();
                        }
                    }.execute();
                }
            }
            // The purchase runs asynchronously, so this count is returned before the outcome is
            // known and stays the same if the task later fails.
            return currentBuyCount;
        }
    }

    private void showProgress(String message) {
        super.showProgressDialog(message);
    }

    private void closeProgress() {
        super.closeProgressDialog();
    }

    public static final EventTarget LOGGER = new EventTarget(BookReadingActivityNew.class.getName());
    public static final String TAG = BookReadingActivityNew.class.getSimpleName();
    /**
     * The list is static, so it is shared by every instance of this activity.
     */
    private static List<ChapterItem> chapterList = null;

    @InjectView(value = R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;


    @InjectView(value = R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(value = R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgress;


    @InjectView(value = R.id.act_read_sel_end_iv)
    ImageView selEndIcon;
    @InjectView(value = R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;
    @InjectView(value = R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlus;


    @InjectView(value = R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;
    @InjectView(value = R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    FontThemeAdapter fontThemeAdapter;
    @InjectView(value = R.id.layout_reader_bottom_menu_buy)
    View bottomMenuBuy;

    @InjectView(value = R.id.layout_reader_style_more_setting)
    TextView moreSettingView;
    @InjectView(value = R.id.layout_reader_bottom_menu_night)
    View nightView;
    @InjectView(value = R.id.layout_reader_bottom_menu_night_iv)
    ImageView bottomMenuNightIcon;

    @InjectView(value = R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;
    PageAdCallback pageAdCallback;
    AdClickCallback dismissCallback;
    @InjectView(value = R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    ActivityAdCallback adCallback;


    private volatile int adRequestCount;
    int pageMode;
    SparseArray<TextView> fontSizeViews;

    private volatile ReadTimeTracker ttsHelper;

    // page info loaded for text-to-speech playback
    private volatile PageInfo adCache;

    PresentModel presentModel;


    /**
     * Returns 0 when the view or helper is absent, or when reading the record throws.
     */
    @Override
    public int getCurChapterIndex() {
        SimpleReaderView readerView = this.readerView;
        int index = 0;
        if (readerView != null && this.readerView.getHelper() != null) {
            PageLayoutManager helper = this.readerView.getHelper();
            try {
                index = helper.getCurrentRecord().getChapterIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * Returns null for a negative or out-of-range index, or when the shared static chapter list is
     * not set.
     */
    @Override
    public ChapterInfo getChapterInfo(int index) {
        if (index >= 0) {
            List<ChapterItem> chapters = BookReadingActivityNew.chapterList;
            if (chapters != null) {
                if (index >= chapters.size()) {
                    return null;
                }
                return BookReadingActivityNew.chapterList.get(index).getChapterInfo();
            }
        }
        return null;
    }

    @Override
    public Book getBook3() {
        return getCurBook();
    }

    @Override
    public int retryPendingPay() {
        return readerView.getHelper().getChapterCount();
    }

    /**
     * Hidden for a missing or imported book. Otherwise shown only while AdvStateTask reports valid
     * free time.
     */
    private void updateBuyVisibility(boolean isOnResume, String transObjName) {
        Book book = getCurBook();
        if (book == null || book.isImportedBook()) {
            bottomMenuBuy.setVisibility(View.GONE);
            return;
        }
        if (AdvStateTask.isFreeTimeValid()) {
            bottomMenuBuy.setVisibility(View.VISIBLE);
        } else {
            bottomMenuBuy.setVisibility(View.GONE);
        }
    }


    /**
     * A non-null error is shown as a toast. A null error is treated as the end of the current
     * utterance, and playback moves on to the next queued record.
     */
    private static void handleSpeechError(final SpeechError error, final BookReadingActivityNew activity) {
        // Nothing runs once the activity is gone, because every step below touches its views.
        if (activity == null || activity.isSelfDestoryed()) {
            return;
        }
        if (error != null) {
            String msg = error.getPlainDescription(true);
            Bundle bundle = new Bundle();
            bundle.putString("err_msg", msg);
            activity.postRunOnUi(new UITask(SupperApplication.getInstance(), bundle) {
                @Override
                public void run() {
                    Bundle bundle = getExtra();
                    String msg = bundle.getString("err_msg");
                    ToastUtil.show(SupperApplication.getInstance(), msg);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BookReadingActivityNew bran = activity;
                        // The next record is taken from the pending queue, redrawn as current, and
                        // spoken.
                        PagePositionRecord startPPR = bran.ttsHelper.getPendingQueue().poll();
                        if (startPPR != null) {
                            bran.ttsHelper.setCurrentRecord(startPPR);
                            bran.readerView.reDraw(startPPR);
                            bran.ttsHelper.setRecordText(startPPR);
                            int code = bran.ttsHelper.startSpeaking();
                            if (code != 0) {
                                // Code 21001 opens the engine error dialog. Any other non-zero
                                // code only shows a toast.
                                if (code == 21001) {
                                    ReadTimeTracker.showEngineErrorDialog(bran);
                                } else {
                                    String msg = "(b)语音合成失败,错误码: " + code;
                                    ToastUtil.show(SupperApplication.getInstance(), msg);
                                }
                            }

                        } else {

                            // If the end-of-book check throws, playback simply stops.
                            boolean endReached = false;
                            try {
                                endReached = bran.readerView.getHelper().isAtBookEnd();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // At the end of the book a closing notice is spoken only when
                            // auto-play is on. Playback stops either way.
                            if (endReached) {
                                if (bran.autoPlayEnabled.get() && bran.ttsHelper != null) {
                                    bran.endReached.set(true);
                                    bran.ttsHelper.setText("已读完最后一章");
                                    bran.ttsHelper.startSpeaking();
                                }
                                return;
                            }

                            // While adLoading is set, the page is turned instead of loading the
                            // next page for speech.
                            if (bran.adLoading.get()) {
                                bran.turnPage(true);
                                return;
                            }
                            // On the first load only, the helper is reset to the last record of
                            // the page on screen, so the next page follows what is displayed.
                            if (bran.adRequestCount == 0) {
                                PageInfo curPageInfo = bran.readerView.getCurPageInfo();
                                if (curPageInfo != null) {
                                    PagePositionRecord lastUsedPPR = curPageInfo.getLastRecord();
                                    bran.readerView.getHelper().restoreFromMark(lastUsedPPR);
                                }
                            }
                            bran.adRequestCount++;
                            // The loaded page is kept in adCache. Speech continues only if its
                            // queue is non-empty; otherwise it stops here.
                            bran.adCache = bran.readerView.loadNextPageInfoByTTSHelper(bran.adLoading.get());
                            if (bran.adCache != null) {
                                Queue<PagePositionRecord> tmpq = bran.adCache.getSpeechQueue();
                                if (tmpq != null && tmpq.size() > 0) {
                                    bran.playQueue(tmpq);
                                }
                            }
                            // Progress is saved after each page handed to speech.
                            bran.saveReadProgress(false);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Buy info is refreshed before the superclass handles the new book.
     */
    @Override
    public void onBookChanged(Book book) {
        showNeedBuyTips("updateBuyInfo()");
        updateBuyInfo(book);
        super.onBookChanged(book);
    }

    @Override
    protected void isWeixinInstalled() {
        super.isWeixinInstalled();
        Book book = getCurBook();
        if (book != null) {
            BookShelfFragment.setLastReadBook(book.getBookID());
        }
        setBookState(state.ResultCallback.exists);
    }


    /**
     * The discount is cached for later resumes. The entrance is updated only when the request was
     * tagged with this class name, compared ignoring case.
     */
    @Override
    protected void applyPayType(pay.PayConfig payConfig, Bundle tag) {
        super.applyPayType(payConfig, tag);
        if (payConfig == null) {
            return;
        }
        pay.DiscountInfo anim = payConfig.getDiscount();
        animRef.set(anim);
        if (tag != null) {
            String clsName = tag.getString("cls_name");
            if (BookReadingActivityNew.class.getName().equalsIgnoreCase(clsName)) {
                updateAudioEntranceVisibility(anim);
            }
        }
    }

    /**
     * A cached discount is applied at once. Otherwise pay config is requested with the class-name
     * tag that applyPayType checks.
     */
    private void checkDiscountOnResume() {
        if (getCurBook() == null) return;
        if (readerView == null) return;
        if (animRef.get() != null) {
            updateAudioEntranceVisibility(animRef.get());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("cls_name", BookReadingActivityNew.class.getName());
        requestPayConfig(bundle);
    }

    private class AdCountDownTimer extends CountDownTimer {
        AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Cancelling here also stops onFinish, so no video plays after the activity is destroyed.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (BookReadingActivityNew.this.isDestroyed()) {
                cancel();
                return;
            }
            // Seconds come from integer division, so 4999 ms shows as "(4s)".
            String text = String.format(Locale.getDefault(), "(%ds) 后播放一段视频,可手动关闭",
                    Long.valueOf(millisUntilFinished / 1000L));
            BookReadingActivityNew.this.adCountdownText.setText(text);
        }

        @Override
        public void onFinish() {
            BookReadingActivityNew.this.playVideoAd();
        }
    }

    private class PageAdCallback extends ADCallback {

        @Override
        public void onAdPresent(PresentModel presentModel) {
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {
        }

        @Override
        public void onAdFailed(FailModel failModel) {
        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            uploadClickTj(clickModel);
        }


        /**
         * A disliked page ad is left by turning the page.
         */
        @Override
        public void onDisLike(PresentModel presentModel) {
            Logger.e("ALL_UPLOAD_TJ_PAGE_CLICK", "onDisLike(),reason=" + presentModel.get("dis_like_reason"));
            turnPage(true);
        }


    }

    private class ChapterMiddleAdCallback extends ADCallback {
        @Override
        public void onAdPresent(PresentModel presentModel) {
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {
        }

        @Override
        public void onAdFailed(FailModel failModel) {
        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            reportMiddleAdClick(clickModel);
        }

        @Override
        public void onDisLike(PresentModel presentModel) {
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike(),reason=" + presentModel.get("dis_like_reason"));
        }
    }


    private class ActivityAdCallback extends ADCallback {
        /**
         * This field must be assigned before a click arrives, or the click handler cannot reach
         * the activity.
         */
        BookReadingActivityNew activity;

        @Override
        public void onAdPresent(PresentModel presentModel) {
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {
        }

        @Override
        public void onAdFailed(FailModel failModel) {
        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            activity.uploadChapterEndClickTj(clickModel);
        }


    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // A missing "level" extra reads as 0.
                int level = intent.getExtras().getInt("level");//获得当前电量
                batteryView.setPower(level);
            }
        }
    }


}
