package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.adapter.GlobalSearchAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.PageInfo;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.fragment.BookReadingOpenVipDialog;
import com.pelverix.fragment.DialogShowListener;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.model.VipInfo;
import com.pelverix.task.AdvStateTask;
import com.pelverix.task.BookExistsTask;
import com.pelverix.task.PurchaseCheckTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.GlobalSearchHelper;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.ProgressCircleImageView;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.download.BuyedListTask;
import app.reader.ChapterCallbackHub;
import app.stat.StatAction;
import analytics.AdStatHelper;
import com.pelverix.core.ThemeManager;

import kit.DensityUtil;
import kit.StringUtil;

import com.core.sdk.core.Logger;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;
import mode.LoadMode;
import network.NetworkState;
import state.BookExistState;

/**
 * Reading screen. The activity is itself the listener for its clicks, list items, radio groups,
 * seek bars, reader events, reader callbacks, permission results and chapter callbacks.
 */
public class BookReadingActivityNew extends R2cActivity implements  View.OnClickListener,
    AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener,
    ReaderEventListener,ReaderCallback, EasyPermissions.PermissionCallbacks,ChapterCallbackHub {

    public static final String TAG = BookReadingActivityNew.class
            .getSimpleName();

    /**
     * cache order data
     */
    private static volatile HashMap<String,String> buyHistory= null;
    /**
     * Guards the lazy creation and replacement of buyHistory in setBuyHistory and getBuyHistory.
     */
    private static final Object buyHistoryLock=new Object();

    @InjectView(R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;

    @InjectView(R.id.layout_reader_bottom_vip_advert)
    View bottomVipAdvertView;

    @InjectView(R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;

    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton time15Radio;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton time30Radio;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;


    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRootLayout;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar;

    public final AtomicLong activeTime = new AtomicLong(0L);

    private volatile ReadTimeTracker ttsHelper;

    ADRunnable  adRunnable;

    PresentModel chapterMiddlePresentModel;

    /**
     * Only ACTION_BATTERY_CHANGED is handled; its "level" extra goes straight to batteryView, and
     * other actions are ignored.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getExtras().getInt("level");//获得当前电量
                batteryView.setPower(level);
            }
        }
    }

    /**
     * Losing the network while speech is playing stops and pauses it, queues the current page's
     * position records again, then drops the helper. Any exception falls back to a plain pause.
     * Because ttsHelper ends up null either way, the next startSpeaking builds a new player
     * through initSpeechPlayer.
     */
    @Override
    protected void onNetworkStateChanged(NetworkState ns) {
        if(ns.isAvailable()){
            Logger.d(tag,"当前网络可用,类型:"+ns.getNetWorkType().name());
        }else{
            if (ttsHelper != null && ttsHelper.isSpeaking()) {
                try {
                    ttsHelper.stop();
                    ttsHelper.pause();
                    PageInfo currPageInfo= this.readerView.getCurPageInfo();
                    Queue<PagePositionRecord> currPagePositionRecords=currPageInfo.getPositionRecords();
                    // The page is queued again only when it has at least one position record.
                    if(currPagePositionRecords!=null&&currPagePositionRecords.size()>0){
                        LinkedBlockingQueue<PagePositionRecord> queue = currPageInfo
                                .getPositionRecords();
                        speakQueue(queue, true);
                    }
                }catch (Exception e){
                    try {
                        ttsHelper.pause();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ttsHelper=null;
            }
        }
    }

    // delivers search results to the global search adapter
    public static class SearchResultHandler extends Handler {
        private WeakReference<GlobalSearchAdapter> adapterRef = null;

        public SearchResultHandler(GlobalSearchAdapter adapter) {
            if (adapter != null) {
                adapterRef = new WeakReference<>(adapter);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference is read into a local before it is checked, and only a live adapter is
            // touched.
            WeakReference<GlobalSearchAdapter> ref = adapterRef;
            if (ref != null && ref.get() != null) {
                GlobalSearchAdapter adapter = adapterRef.get();
                // message carrying one search result
                if (msg.what == 1380095568) {
                    adapter.addItem((GlobalSearchHelper.SearchResult) msg.obj, null);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }



    /**
     * Only clicks are acted on; they are forwarded to uploadChapterEndClickTj on the held
     * activity.
     */
    private class ActivityAdCallback extends ADCallback{

        BookReadingActivityNew activity;

        @Override
        public void onAdDismissed(DismissModel dismissModel) {

        }

        @Override
        public void onAdFailed(FailModel failModel) {

        }

        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
        public void onAdClick(ClickModel clickModel) {

            activity.uploadChapterEndClickTj(clickModel);
        }
    }

    private void showPopupMenu() {
        loadInflater();

        View contentView = inflater.inflate(
                R.layout.popup_book_reading_menu, null);
        // Width is 23 steps of 5dp. For example, at a density of 2.0 that is 10px * 23 = 230px.
        int menuWidth = DensityUtil.dip2px(this, 5.0F) * 23;
        View searchView = contentView.findViewById(R.id.popup_book_reading_menu_search_tv);
        View shopView = contentView.findViewById(R.id.popup_book_reading_menu_market_tv);
        View shareView = contentView.findViewById(R.id.popup_book_reading_menu_share);
        View bookDetailView=contentView.findViewById(R.id.popup_book_reading_menu_book_detail);
        View comment=contentView.findViewById(R.id.popup_book_reading_menu_comments);
        ViewGroup fgTop = (ViewGroup) contentView.findViewById(R.id.popup_book_reading_menu_book_layout);
        Book currBook = getCurBook();
        // The book section of the menu is shown only for download books.
        if (currBook.isDownloadBook()) {
            fgTop.setVisibility(View.VISIBLE);
        } else {
            fgTop.setVisibility(View.GONE);
        }
        searchView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        if (StatUtil.isShareDisabled()) {
            shareView.setVisibility(View.GONE);
        }
        bookDetailView.setOnClickListener(this);
        shopView.setOnClickListener(this);
        comment.setOnClickListener(this);
        // Any popup still open is closed first, so only one menu is on screen.
        if (this.mPopupWindow != null) {
            closePopupWindow();
        }
        mPopupWindow = new PopupWindow(contentView, menuWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        // Giving the focusable popup a background, even an empty bitmap, lets touches outside it
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int screenWidth = SupperApplication.getScreenWidth();
        // Offsets the menu so its right edge meets the screen edge. For example, 1080 - 230 = 850.
        int x = screenWidth - menuWidth;
        int y = 0;

        mPopupWindow.showAsDropDown(this.bottomMenuTopLayout, x, y);
        // The theme is applied after showing, to the inflated content view.
        ThemeManager.getInstance().applyTheme(contentView);
    }

    /**
     * Runs the runner exactly once in every case. It runs at once for a null book, a non-online
     * book, a book with a score of 0 or less, or when cached buy history is non-empty. Otherwise
     * it runs in onFinally after BuyedListTask, whether the task succeeded or failed.
     */
    private void showRechargeReward(final StartReadRunnable docReadTaskRunner) {
        final Book book = getCurBook();

        if (book == null||book.getBookType()!= Book.BookType.ONLINE||book.getBookScore() <= 0) {
            docReadTaskRunner.run();
            return;
        }
        HashMap<String,String> buyedMap= getBuyHistory();
        if(buyedMap!=null&&buyedMap.size()>0){
            docReadTaskRunner.run();
            return;
        }

        BuyedListTask task = new BuyedListTask(this, book.getBookID(), LoadMode.load_by_auto) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((HashMap<String, String>) o);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                docReadTaskRunner.run();
            }

            @Override
            protected boolean isOpened() {
                return false;
            }

            @Override
            protected void handleResult(HashMap<String, String> hashMap) throws Exception {
                super.handleResult(hashMap);
                // Buy UI is hidden only when history was loaded and the book must be bought as a
                // whole.
                if(getBuyHistory()!=null&&getBuyHistory().size()>0&&book.isNeedBuyAll()){
                    updateBuyVisibility(false, "loadBuyHistoryByBookId()");
                }
            }
        };
        task.execute();
    }

    /**
     * 设置已经购买书籍章节列表
     */
    public static void  setBuyHistory(HashMap<String,String> record){
        if(record==null)return;
        synchronized (buyHistoryLock){
            BookReadingActivityNew.buyHistory=record;
        }
    }

    /**
     * 获取已购书籍章节列表
     */
    public static HashMap<String,String> getBuyHistory(){
        synchronized (buyHistoryLock) {
            if(buyHistory==null){
                buyHistory=new HashMap<>();
            }
            return buyHistory;
        }
    }

    /**
     * 标记某章节已买
     */
    public static void markBought(String chapterID){
        // Only the presence of the chapter ID as a key is recorded; the value carries nothing.
        getBuyHistory().put(chapterID,"");
    }

    /**
     * 清空购买记录
     */
    public static void clearBuyHistory(){
        // Clearing the map first also empties it for anyone still holding the old reference. The
        // next getBuyHistory then creates a new map.
        if(getBuyHistory()!=null){
            getBuyHistory().clear();
        }
        buyHistory=null;
    }

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgress;

    public void setBookExistState(BookExistState bookExistState){
        this.bookExistState=bookExistState;
    }

    private volatile BookExistState bookExistState;

    /**
     * True only for the exists state; unknown and unexists both give false.
     */
    public boolean ensureWebView(){
        return bookExistState== BookExistState.exists;
    }

    private void setBookStateUnknown(){
        this.bookExistState= BookExistState.unknow;
    }

    /**
     * A null book only marks the state unknown, without a status update. Imported books and
     * non-online books count as existing at once. Only online books are checked by BookExistsTask.
     */
    private void checkBookExists(Book book){
        if(book==null){
            bookExistState= BookExistState.unknow;
            return;
        }
        if(book.isImportedBook()) {
            //如果是导入书，直接有效
            bookExistState= BookExistState.exists;
            updateBookExistsStatus();
            return;
        }

        if(book.getBookType()!= Book.BookType.ONLINE){
            bookExistState= BookExistState.exists;
            updateBookExistsStatus();
            return;
        }


        new BookExistsTask(this,book){

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean)o);
            }

            @Override
            public Object run() throws Exception {
                return checkExists();
            }

            // The state is set here on the task's worker, then set again in handleResult on
            // success.
            @Override
            public Boolean checkExists() throws Exception {
                boolean result=super.isBookExists();
                setBookExistState(result? BookExistState.exists: BookExistState.unexists);
                return super.checkExists();
            }

            protected void handleResult(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                setBookExistState(aBoolean? BookExistState.exists: BookExistState.unexists);
                // Local chapters from the task replace chapterList2.
                List<ChapterInfo> listLocalDatas=super.getLocalChapters();
                chapterList2=listLocalDatas;

            }

            // The status is refreshed whether or not the check succeeded.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                updateBookExistsStatus();

            }
        }.execute();
    }

    private volatile List<ChapterInfo> chapterList2;

    private  boolean isChapterCached(ChapterInfo chapterInfo2){
        String filePath= FileUtil.getChapterFilePath(getCurBook().getBookID(),chapterInfo2.getId());
        File file=new File(filePath);
        // A chapter counts as cached only if its path is a regular file longer than 10 bytes.
        // Files of 10 bytes or fewer are treated as absent.
        return file.exists()&&file.isFile()&&file.length()>10;
    }

    /**
     * loadBookDataRunnable runs in onFinally, so it always runs after the check, even on failure.
     */
    private void checkPurchased(String payChapterID,final StartReadRunnable loadBookDataRunnable){
        PurchaseCheckTask task = new PurchaseCheckTask(this, payChapterID) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean)o);
            }

            protected void handleResult(Boolean aBoolean) throws Exception {
                Book book=getCurBook();
                // For a VIP book, a VIP free time above 0 hides buy UI whatever the purchase
                // result.
                if((book!=null)&&book.isVip()){
                    VipInfo vipInfo = UserManager.getVipInfo();
                    Long vipFreeTime=vipInfo!=null?vipInfo.getVipFreeTime():-1;
                    if(vipInfo!=null&&vipFreeTime>0){
                        updateBuyVisibility(false, "checkIsBuyedForOld()");
                        return;
                    }
                }
                // A null result is treated as not bought, which shows buy UI.
                if(aBoolean!=null&&aBoolean){
                    updateBuyVisibility(false, "checkIsBuyedForOld()");
                }else {
                    updateBuyVisibility(true, "checkIsBuyedForOld()");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadBookDataRunnable.run();
            }
        };
        task.execute();
    }



    /**
     * Checks run in order: free time, then speech service installed, then start or resume. A from
     * value of 1 also logs the click and toggles the bottom menu; other values skip both.
     */
    private void startSpeaking(int from) {
        //判断是否有会员资格
        if(!AdvStateTask.isFreeTimeValid()){
            //判断会员时长，不能用就跳转
            BookReadingOpenVipDialog.newInstance(getSupportFragmentManager()).setListener(new DialogShowListener() {
                @Override
                public void onDialogCreated(DialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    startOpenVip(BookReadingActivityNew.this,"听书");
                }
            }).show();

            return;
        }

        boolean installed_xunfei = isSpeechServiceInstalled();
        Map<String, String> stat = new HashMap<>();
        stat.put("type", installed_xunfei ? "已安装讯飞" : "未安装讯飞");
        if (from == 1) {
            AdStatHelper.addToDB2(this.buildActionLog(StatAction.click, stat,
                    "语音朗读_button"));
        }
        if (!installed_xunfei) {
            // 如果未安装讯飞,显示一个弹出框
            ReadTimeTracker.showInstallDialog(this);
            return;
        }
        showVipTip(this);
        // A started but non-speaking player is resumed rather than rebuilt.
        if (ttsHelper != null && ttsHelper.isStarted()) {
            if(ttsHelper!=null){
                if(!ttsHelper.isSpeaking()){
                    replaySpeech();
                }
                timeRecordProgress.stop();
            }
        } else {  //从头开始新朗读
            initSpeechPlayer(null);
        }
        if (from == 1) {
            this.toggleBottomMenu("handClickForYuYin");
        }
    }


    @Override
    public void finish() {
        super.finish();
        if (UserManager.getConfig().getA4() == 1) {
            // Must follow super.finish() for the transition to apply to this exit; only used when
            // config A4 is 1.
            this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }

    }

    /**
     * Returns null for any value other than 15, 30, 60 or 90.
     */
    private RadioButton getTimerRadio(int timeMin) {
        if (timeMin == 15) {
            return time15Radio;
        } else if (timeMin == 30) {
            return time30Radio;
        } else if (timeMin == 60) {
            return time60Radio;
        } else if (timeMin == 90) {
            return time90Button;
        }
        return null;
    }

    private void ensureScheduler() {
        if (this.scheduler == null) {
            this.scheduler = new ScheduledThreadPoolExecutor(1);
        }
    }

    private void startSleepTimer(int minutes) {
        // Cancels any running task first so only one ticks, while keeping the scheduler for reuse.
        cancelSleepTimer(false);
        ensureScheduler();
        try {
            // ReadTimeRunnable runs at once and then every second.
            this.scheduledFuture = scheduler.scheduleAtFixedRate(
                    new ReadTimeRunnable(minutes), 0, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always resets the labels and sets counter to 0. Only hideText also shuts the scheduler down,
     * drops it, and unchecks every interval button.
     */
    private void  cancelSleepTimer(boolean hideText){
        if(scheduledFuture!=null){
            try {
                scheduledFuture.cancel(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(hideText){
            if(scheduler!=null){
                try {
                    scheduler.shutdownNow();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            scheduler=null;
            time15Radio.setChecked(false);
            time30Radio.setChecked(false);
            time60Radio.setChecked(false);
            time90Button.setChecked(false);
        }
        this.time15Radio.setText("15分钟");
        this.time30Radio.setText("30分钟");
        this.time60Radio.setText("60分钟");
        this.time90Button.setText("90分钟");
        counter.set(0);
    }

    /**
     * Acts only while speaking: pause, redraw at the current record, resume. With no current
     * record, playback stays paused.
     */
    private void refreshReaderPage(){
        if(this.ttsHelper!=null&&this.ttsHelper.isSpeaking()){
            ttsHelper.pause();
            PagePositionRecord currPPR= ttsHelper.getCurrentRecord();
            if(currPPR!=null) {
                ttsHelper.setCurrentRecord(currPPR);
                this.readerView.reDraw(currPPR);
                ttsHelper.resume();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Events from other radio groups are ignored.
        if (group == this.timerRadioGroup) {
            int seconds=0;
            // Values are 15, 30, 60 or 90, matching the button labels. An unknown ID leaves 0 and
            // starts nothing.
            if (checkedId == R.id.layout_reader_yuyin_time_15) {
                seconds=15;
                time15Radio.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_30) {
                seconds=30;
                time30Radio.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_60) {
                seconds=60;
                time60Radio.setChecked(true);
            }else if(checkedId==R.id.layout_reader_yuyin_time_90) {
                seconds=90;
                time90Button.setChecked(true);
            }


            if(seconds>0) {
                startSleepTimer(seconds);
                HashMap<String,String> param = new HashMap<String,String>();
                param.put("Speaking_TimeInterval",""+seconds);
                StatUtil.onEvent(this, "Speaking_TimeInterval", param);
            }
        }
    }

    private void initVoiceSelectors(){
        // fontSizeViews is keyed by view ID; onVoiceSelected looks views up by the same IDs.
        this.fontSizeViews.put(this.speaker1Text.getId(),speaker1Text);
        this.fontSizeViews.put(this.speaker2Text.getId(),speaker2Text);
        this.fontSizeViews.put(this.speaker3Text.getId(),speaker3Text);
        speakerMoreView.setOnClickListener(this);
        speaker1Text.setOnClickListener(this);
        speaker2Text.setOnClickListener(this);
        speaker3Text.setOnClickListener(this);
        pageNextIcon.setOnClickListener(this);
        pagePreIcon.setOnClickListener(this);
        pagePlayOrPauseIcon.setOnClickListener(this);
    }

    public void  onVoiceSelected(TextView textView,boolean tryListen){
        if(!tryListen){
            return;
        }
        // The clicked view's ID must have been registered by initVoiceSelectors.
        TextView selectedView=fontSizeViews.get(textView.getId());
        String speakerTag= (String) selectedView.getTag();
        // An empty speaker tag returns before anything is changed.
        if(StringUtil.isEmpty(speakerTag)){
            return;
        }
        this.curTmpSpeaker=speakerTag;
        if(this.ttsHelper!=null){
            this.ttsHelper.setSpeaker(speakerTag);
        }
        refreshReaderPage();
        int size=this.fontSizeViews.size();
        // Exactly the view whose ID matches the clicked one ends up selected.
        for (int i=0;i<size;i++){
            TextView tv=this.fontSizeViews.valueAt(i);
            if(tv.getId()==textView.getId()){
                tv.setSelected(true);
            }else{
                tv.setSelected(false);
            }
        }
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("Speaking_VoiceName",speakerTag);
        StatUtil.onEvent(this, "Speaking_VoiceName", param);
    }

    private void savePreference(String Preferencename){
        UserManager.savePreference(Preferencename);
    }

    /**
     * Only clicks are reported; a dislike is just logged with its reason.
     */
    private class ChapterMiddleAdCallback extends ADCallback{

        @Override
        public void onAdDismissed(DismissModel dismissModel) {
        }
        @Override
        public void onAdFailed(FailModel failModel) {
        }


        @Override
        public void onAdPresent(PresentModel presentModel) {
        }
        @Override
        public void onAdClick(ClickModel clickModel) {
            reportMiddleAdClick(clickModel);
        }

        @Override
        public void onDisLike(PresentModel presentModel) {
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike(),reason="+presentModel.get("dis_like_reason"));
        }


    }

    /**
     * Clicks are reported; a dislike is logged and also calls turnPage(true).
     */
    private class PageAdCallback extends ADCallback {
        @Override
        public void onAdDismissed(DismissModel dismissModel) {

        }

        @Override
        public void onAdFailed(FailModel failModel) {

        }

        @Override
        public void onAdPresent(PresentModel presentModel) {
        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            uploadClickTj(clickModel);
        }


        @Override
        public void onDisLike(PresentModel presentModel) {
            Logger.e("ALL_UPLOAD_TJ_PAGE_CLICK", "onDisLike(),reason="+presentModel.get("dis_like_reason"));
            turnPage(true);
        }

    }

    /**
     * Same click reporting as PageAdCallback, without dislike handling.
     */
    private class AdClickCallback extends ADCallback {
        @Override
        public void onAdDismissed(DismissModel dismissModel) {

        }

        @Override
        public void onAdFailed(FailModel failModel) {

        }

        @Override
        public void onAdPresent(PresentModel presentModel) {
        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            uploadClickTj(clickModel);
        }
    }
}
