package com.pelverix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReadStyleDao;
import com.pelverix.model.Book;
import com.pelverix.model.DividerItem;
import com.pelverix.model.FontThemeItem;
import com.pelverix.model.User;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.yq.adt.ADCallback;
import com.yq.adt.Adv_Type;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import app.device.DeviceInfo;
import dialog.ChoiceClickListener;
import app.reader.ChapterCallbackHub;
import app.reader.PageLayoutManager;
import skin.SkinManager;
import app.stat.StatAction;
import app.stat.StatRecord;
import state.BookExistState;
import app.ui.holder.ThemeSelectState;
import analytics.AdStatHelper;
import analytics.PurchaseRecord;
import kit.DateUtil2;
import kit.StringUtil;
import kit.ToastUtil;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,ReaderEventListener, ReaderCallback,EasyPermissions.PermissionCallbacks,ChapterCallbackHub {

    public static final String TAG = BookReadingActivityNew.class.getSimpleName();
    /**
     * Static and volatile, so one style instance is shared by all instances of this activity and
     * writes on any thread are visible to the UI thread.
     */
    private static volatile ReaderStyle readerHelper = null;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;
    @InjectView(R.id.layout_reader_progress_show_index)
    TextView progressIndex;
    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;
    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;
    @Inject
    ReadStyleDao readRecordDao;
    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;
    @InjectView(R.id.layout_reader_style_font_size_cur)
    TextView fontSizeCurView;
    PresentModel presentModel;
    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;
    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton time90Button;
    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePreIcon;
    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxIcon;
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIcon;

    @InjectView(R.id.layout_reader_bottom_game_center)
    View bottomGameCenter;
    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View progressChapterLayout;
    @InjectView(R.id.act_book_reading_gdt_banner_close_iv_layout)
    ViewGroup gdtBannerCloseLayout;
    @InjectView(R.id.act_book_reading_gdt_banner_content)
    ViewGroup gdtBannerContent;
    @InjectView(R.id.layout_reader_style_font_theme_lv)
    WrapRecyclerView fontThemeList;
    FontThemeAdapter fontThemeAdapter;
    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    private final int maxTime;
    public final AtomicLong activeTime;
    private int lastChapterIndex;
    private boolean isHideNevigation;
    private WrapRecyclerView.OnItemClickListener fontThemeItemListener;
    int pageMode;
    ScheduledExecutorService scheduler;
    PageAdCallback pageAdCallback;
    private Adv_Type adType;

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // Purchase stats are built on the UI thread. The event is re-read there through getData().
        if (event.getWhat() == DeviceInfo.typeCode11){
            postRunOnUi(new UITask(this, event) {
                @Override
                public void run() {
                    try {
                        if(pendingBook==null){
                            return;
                        }
                        try {
                            // This runs before the event and page checks, so the timer flags are
                            // applied even when nothing is reported afterwards.
                            applyTimerFlags(new String[]{"1"});
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Event e=(Event)getData();
                        if(e==null){
                            return;
                        }
                        if (!isCurrentPage(getClass().getName())) {
                            return;
                        }
                        Book  curBook= BookReadingActivityNew.this.getCurBook();
                        Map extrMap= e.getExtra();
                        if(extrMap==null){
                            return;
                        }
                        Map<String,String> bookFrom=null;
                        String fromSource=null;
                        if(curBook!=null){
                            bookFrom=curBook.getFromMap();
                            fromSource=curBook.getFromSource();
                        }
                        if(fromSource!=null){
                            // A purchase record is only submitted when the current book has a from
                            // source. A missing or non-numeric "_gold_" or "_money_" value throws,
                            // the outer catch takes it, and nothing is submitted.
                            PurchaseRecord pr= PurchaseRecord.createByRecharge3(curBook.getBookID(),fromSource,bookFrom);
                            pr.setGold(Integer.parseInt((String) extrMap.get("_gold_")));
                            pr.setMoney(Float.parseFloat((String) extrMap.get("_money_")));
                            AdStatHelper.submit(pr);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else if (event.getWhat() == DeviceInfo.typeCode28){
            ReaderStyle rs= (ReaderStyle) event.getData();
            if(rs==null){
                Logger.w(tag,"executeEvent(),style is null");return;
            }
            // The style is saved after setCallback2, so the saved readerHelper reflects that call.
            // A failed save is logged and does not stop the screen refresh.
            setCallback2(rs);
            try {
                readRecordDao.saveReadStyle(readerHelper);
            }catch (Exception e){
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The posted task can run after the activity is gone. It bails out then,
                        // and also while the reader view has no helper yet.
                        if (isDestroyed() || isFinishing() || isSelfDestoryed()) {
                            return;
                        }
                        if (readerView.getHelper() == null) {
                            return;
                        }
                        if (readerHelper != null) {
                            // Unregister before register so the same key is never bound twice. The
                            // new style then reaches every view under the global view.
                            SkinManager.getInstance().unregister(SkinManager.keyOf(BookReadingActivityNew.this));
                            SkinManager.getInstance().register(SkinManager.keyOf(BookReadingActivityNew.this), getGlobalView());
                            readerView.updateReaderStyle(readerHelper.copy(),true);
                        }
                        // Speech is paused and restarted on the current page so it follows the new
                        // style's layout.
                        pauseSpeech();
                        playCurrentPageTts();
                        refreshReadingStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (event.getWhat() == DeviceInfo.typeCode21) {
            // User info is reloaded only for a logged-in user with a non-empty ID.
            User u= UserManager.getCurrentUser();
            if(u ==null){
                return;
            }
            String userID=u.getUserID();
            if(StringUtil.isEmpty(userID)){
                return;
            }
            loadUserInfo(userID);
        }
    }

    private void initFontThemes(){
        // The default theme is "1" when no callback instance exists. A VIP theme falls back to the
        // first listed theme unless the free time is valid.
        String themeId = "1";
        if (getCallbackInstance()!=null){
            themeId = readerHelper.getThemeId();
        }
        if (ThemeManager.isVipTheme(themeId)&&!AdvStateTask.isFreeTimeValid()&& ThemeManager.getThemeList().size()>0){
            themeId = ThemeManager.getThemeList().get(0).getId();
        }
        fontThemeAdapter = new FontThemeAdapter(this);
        // Rows are a divider, then each theme followed by a divider. With n themes the adapter
        // holds 2n+1 rows.
        fontThemeAdapter.addItem(new DividerItem(),null);
        for (FontThemeItem item : ThemeManager.getThemeList()){
            boolean  s = false;
            // Only the theme whose ID equals themeId is marked selected. If none match, nothing is
            // selected.
            if (item.getId().equals(themeId)){
                s = true;
            }
            ThemeSelectState selectState = new ThemeSelectState(s);
            fontThemeAdapter.addItem(item,selectState);
            fontThemeAdapter.addItem(new DividerItem(),null);
        }
        fontThemeList.setAdapter(fontThemeAdapter);
        fontThemeList.setOnItemClickListener(fontThemeItemListener);
    }

    public static void showVipTip(Context mContext){
        ToastUtil.show(mContext,"您正在享受尊享会员权益");
    }

    private void toggleBottomMenu(String from) {
        Logger.e(TAG,"toggleForBottomMenuLayout(),from="+from);
        setFilterStatusBarColor();
        int v = bottomMenuRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        bottomMenuRoot.setVisibility(v);
        if (v == View.VISIBLE) {
            reportTopBannerShow(adType);
        }
        Book book = getCurBook();
        if (book!=null&&book.getBookType() != Book.BookType.ONLINE && book.getBookScore() == 0) {
            updateBuyVisibility(false,"toggleForBottomMenuLayout()");
        }
        if (pageMode == 0 && v == View.VISIBLE) {
            int p = ReaderStyle.isNightMode() ? nightSeekBar.getProgress() : daySeekBar.getProgress();
            // The shown percentage is capped at 100.
            if (p >= 100) {
                p = 100;
            }
            progressIndex.setText(p + "%");
            // A GONE chapter layout becomes INVISIBLE, so it takes space without showing. A
            // VISIBLE one is left alone.
            if (progressChapterLayout.getVisibility() != View.VISIBLE) {
                progressChapterLayout.setVisibility(View.INVISIBLE);
            }
        }
        toggleNight2();
        // This is true when the menu has just been hidden. In that case the navigation bar is
        // hidden and the margin reset to 0. Otherwise the status bar is shown and lastChapterIndex
        // is used as the margin.
        final boolean isVisible = bottomMenuRoot.getVisibility() != View.VISIBLE;
        try {
            if (isVisible) {
                hideNavigationBar("toggleForBottomMenuLayout("+from+")");
                setBottomMenuMargin(0);
            }else{
                showStatusBarForReading();
                setBottomMenuMargin(lastChapterIndex);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(v == View.VISIBLE){
            // The game center entry shows only for non-VIP users whose settings enable the rest
            // dialog.
            if(StatUtil.isVipUser()){
                bottomGameCenter.setVisibility(View.GONE);
            }else{
                if(UserManager.getSettings().showRestDialog()){
                    bottomGameCenter.setVisibility(View.VISIBLE);
                }else{
                    bottomGameCenter.setVisibility(View.GONE);
                }
            }
        }

    }

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;
    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;
    private void toggleStyleLayout(){
        int v = styleRoot.getVisibility() == View.VISIBLE ? View.GONE:View.VISIBLE;
        styleRoot.setVisibility(v);
        refreshNightSeekBar();
    }

    // defV：0 切换显示状态，1 显示，其他值隐藏
    private void updateVoiceMenu(boolean isSetValue,int defV){
        // isVisible true means the menu ends up hidden. With defV 0 it mirrors the current state,
        // which gives a toggle.
        boolean isVisible=defV==0?yuyinMenuRoot.getVisibility()==View.VISIBLE:(defV==-1||defV!=1);
        int v = isVisible ? View.GONE : View.VISIBLE;
        yuyinMenuRoot.setVisibility(v);
        if (v==View.VISIBLE){
            refreshSpeakerList();
            if(ttsHelper!=null&&ttsHelper.isPlaying()){
                pagePlayOrPauseIcon.setImageResource(R.drawable.yunyin_pause);
            }else{
                pagePlayOrPauseIcon.setImageResource(R.drawable.yunyin_play);
            }
            int tintColor=getResources().getColor(R.color.col_353C46);
            if(ReaderStyle.isNightMode()){
                tintColor=getResources().getColor(R.color.ls_b_r_img_col_night);
            }
            pagePlayOrPauseIcon.setColorFilter(tintColor);
            pagePreIcon.setColorFilter(tintColor);
            pageNextIcon.setColorFilter(tintColor);
            timerRadioGroup.setOnCheckedChangeListener(BookReadingActivityNew.this);
        }
        refreshVoiceSeekBar();
        // The speaker list is refreshed on hide only when isSetValue is set. On show it is always
        // refreshed.
        if(v!=View.VISIBLE){
            if(isSetValue){
                refreshSpeakerList();
            }
        }
    }

    private void handleExit() {
        setResult(RESULT_OK);
        // The TTS helper is released before any dialog or finish, and the field is nulled so later
        // null checks skip it.
        if (ttsHelper != null) {
            ttsHelper.release();
            ttsHelper = null;
        }
        Book book= getCurBook();
        // An online book not yet on the shelf is added without asking if anything was bought.
        // Otherwise the user is asked, and cancelling goes to finishOnCancel instead of finish.
        if(book!=null&&book.getBookType()== Book.BookType.ONLINE&&bookExistState==BookExistState.unexists){
            if(getBuyHistory().size()>0){
                addBookToShelf(true);
            }else{
                SupperActivity.showChoiceDialog(this, "提示", "喜欢本书就放入书架吧！", null, new ChoiceClickListener.ChoiceDialogListener() {
                    @Override
                    public void onOK(Bundle data) {
                        StatRecord sr= buildActionLog(StatAction.click,(Object) null,"加入书架_button");
                        try {
                            // A missing current page only drops the chapter_id parameter; the
                            // click record is still stored.
                            sr.addParamForAction("chapter_id",readerView.getCurPageInfo().getChapterId());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        AdStatHelper.addToDB(sr);
                        addBookToShelf(true);
                    }

                    @Override
                    public void onCancel(Bundle data) {
                        finishOnCancel();
                    }
                });
                // The dialog view is logged once, when the dialog is shown.
                StatRecord sr= buildActionLog(StatAction.view,(Object) null,"加入书架_button");
                try {
                    sr.addParamForAction("chapter_id",readerView.getCurPageInfo().getChapterId());
                }catch (Exception e){
                    e.printStackTrace();
                }
                AdStatHelper.addToDB(sr);
            }
        }else {
            finish();
        }
    }
    /**
     * 刷新夜间模式相关的控件状态
     */
    private void toggleNight2() {
        boolean isNight = isDayMode();
        bottomMenuNightIcon.setSelected(isNight);
        if (bottomMenuNightIcon.isSelected()) {
            bottomMenuNightTv.setText("白天");
        } else {
            bottomMenuNightTv.setText("夜间");
        }
        updateBannerAdViewBgColor2("toggleNight()");
        if (isNight) {
            daySeekBar.setVisibility(View.GONE);
            nightSeekBar.setVisibility(View.VISIBLE);
        } else {
            daySeekBar.setVisibility(View.VISIBLE);
            nightSeekBar.setVisibility(View.GONE);
        }
    }


    /**
     * 刷新seekbar状态
     */
    private void refreshNightSeekBar() {
        if (isDayMode()) {
            daySeekBar2.setVisibility(View.GONE);
            nightSeekBar2.setVisibility(View.VISIBLE);
        } else {
            daySeekBar2.setVisibility(View.VISIBLE);
            nightSeekBar2.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新seekbar状态
     */
    private void refreshVoiceSeekBar() {
        if (isDayMode()) {
            yuyinSeekBarDay.setVisibility(View.GONE);
            yuyinSeekBarNight.setVisibility(View.VISIBLE);
        } else {
            yuyinSeekBarDay.setVisibility(View.VISIBLE);
            yuyinSeekBarNight.setVisibility(View.GONE);
        }
    }

    private void setBottomMenuMargin(int topMargin){
        final int CHAP_MAX_HEIGHT=50;
        // Negative margins clamp to 0. A margin over half the screen height is replaced by 50. For
        // example, with a height of 1920, 1000 > 960 gives 50. When the height is unknown (0 or
        // less) there is no cap.
        if(topMargin<0){
            topMargin=0;
        }
        int height=SupperApplication.getScreenHeight();
        if(height>0&&topMargin>(height/2)){
            topMargin=CHAP_MAX_HEIGHT;
        }
        final View mv=bottomMenuRoot;
        if(mv!=null){
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)mv.getLayoutParams();
            if(lp!=null){
                lp.setMargins(0,topMargin,0,0);
                mv.setLayoutParams(lp);
            }
        }
    }

    /**
     * 减小字体大小
     */
    private void decreaseFontSize() {
        if (getCallbackInstance()==null){
            return;
        }
        int fontSize = readerHelper.getFontSize();
        int minSize=ReaderStyle.getMinFontSize();
        if ( fontSize <= minSize  ) {
            ToastUtil.show(this, "已经是最小字体");
            return;
        }
        fontSize = fontSize - ReaderStyle.getMinLineWidth();
        if (fontSize < minSize) {
            fontSize = minSize;
        }
        readerHelper.setFontSize(fontSize);
        // Marked before reloadPage so the reload lays out with the new size. The label is updated
        // only after the reload.
        PageLayoutManager.markTurnNext();
        reloadPage(true);
        fontSizeCurView.setText(String.valueOf(fontSize));
    }

    /**
     * 放大字体大小
     */
    private void increaseFontSize() {
        if (getCallbackInstance()==null){
            return;
        }
        int fontSize = readerHelper.getFontSize();
        int maxSize=ReaderStyle.getMaxFontSize();
        if ( fontSize >= maxSize) {
            ToastUtil.show(this, "已经是最大字体");
            return;
        }
        fontSize = fontSize + ReaderStyle.getMinLineWidth();
        if (fontSize > maxSize) {
            fontSize = maxSize;
        }

        readerHelper.setFontSize(fontSize);
        PageLayoutManager.markTurnNext();
        reloadPage(true);
        fontSizeCurView.setText(String.valueOf(fontSize));

    }

    private void reloadIfNeeded(boolean isReloadData){
        if (isReloadData) {
            reloadPage(true);
        }
    }

    private void reloadPage(boolean isReloadData) {
        // The size buttons are disabled during the reload so taps can't stack reloads. The finally
        // block re-enables them even when loading throws.
        setPageButtonsEnabled(false);
        try {
            // The style must be applied before loadCurPageInfo, otherwise the page is laid out
            // with the old style. A failure here is logged and the load still runs.
            readerView.getHelper().applyStyle(readerHelper);//先更新风格
            updateBackground();
            refreshReadingStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            readerView.loadCurPageInfo(isReloadData);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            setPageButtonsEnabled(true);
        }

    }
    private void setPageButtonsEnabled(boolean flag){
        fontSizeReduce.setClickable(flag);
        fontSizePlus.setClickable(flag);
        fontSizeReduce.setEnabled(flag);
        fontSizePlus.setEnabled(flag);
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        // Any queued copies of this code are dropped first, so a delayed repeat never fires twice.
        removeMessage(msg.what);
        if(msg.what==-1205){
            changeSelfBanner(presentModel,"executeMessage()");
        }else
        if(msg.what==-1206){
            onBannerChanged(presentModel,"executeMessage()");
        }else if(msg.what==-3){
            PageInfo pageInfo= readerView.getCurPageInfo();
            if(pageInfo!=null&&pageInfo.getChapterTitle()!=null){
                updateReadProgress(pageInfo,"2");
            }
        }else if(msg.what==-4){
            refreshTopBannerIcon();
        }else if(msg.what==-13){
           hideNavigationBar("executeMessage()");
        }else if(msg.what==DeviceInfo.typeCode33){
            // typeCode33 is deliberately ignored.
            return;
        }else if(msg.what==DeviceInfo.typeCode32){
            // Fades the chapter layout over 1000 ms and sets it GONE only when the animation ends.
            AnimationUtil.fadeOut(progressChapterLayout, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    progressChapterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, 1000);
        }else if(msg.what==DeviceInfo.typeCode31){
            RadioButton rb=getTimerRadio(msg.arg1);
            if(rb!=null){
                // The timer radio shows the text passed in obj. On typeCode34 it reverts to
                // "<arg1>分钟".
                rb.setText(msg.obj.toString());
            }
        }else if(msg.what==DeviceInfo.typeCode34){
            RadioButton rb=getTimerRadio(msg.arg1);
            if(rb!=null){
                rb.setText(msg.arg1+"分钟");
            }
            if(ttsHelper!=null){
                onBuyCountChanged(2);
            }
        }else if(msg.what==DeviceInfo.typeCode35){
            setLoadingViewVisible(false,"WHAT_CLOSE_DIALOG");
        }else{
            // Unhandled codes act only while adLoading is set. Otherwise any pending clock tick is
            // cancelled, which stops the loop.
            if(!adLoading.get()){
                removeMessage(DeviceInfo.typeCode29);
            }else{
                if(msg.what==DeviceInfo.typeCode29){
                    String time= DateUtil2.formatDate(System.currentTimeMillis(),"HH:mm");
                    curTimeView.setText(time);
                    removeMessage(DeviceInfo.typeCode29);
                    // The clock (HH:mm) re-posts itself every 45 s. The earlier removeMessage
                    // keeps only one tick pending.
                    sendEmptyMessageDelayed(DeviceInfo.typeCode29,45*1000);
                }else if(msg.what==DeviceInfo.typeCode30){
                    // A TTS helper that is not ready shows the toast. A ready one stops the
                    // progress circle. Without a helper nothing happens.
                    if(ttsHelper!=null&&!ttsHelper.isReady()){
                        ToastUtil.show(this,"讯飞语音服务启动失败！请手动打开讯飞语音App",1);
                    }else if(ttsHelper!=null&&ttsHelper.isReady()){
                        progressCircleView.stop();
                    }
                }
            }
        }
    }

    /**
     * The page-turn count is kept in lastActionTime. resetTurnCount sets it back to 0.
     */
    private void incrementTurnCount(){
            lastActionTime.incrementAndGet();
            Logger.e(TAG, "setTurnCount(),at_total_turn_count="+ lastActionTime.get());
    }

    private void resetTurnCount(){
        lastActionTime.set(0);
        Logger.e(TAG,"resetTunCount(),at_total_turn_count=0");
    }

    private class ActivityAdCallback extends ADCallback{
        BookReadingActivityNew activity;
        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            // Ad clicks are reported through the activity field.
            activity.uploadChapterEndClickTj(clickModel);
        }

        @Override
        public void onAdDismissed(DismissModel d) {

        }

        @Override
        public void onAdFailed(FailModel f) {

        }
    }
    private class ChapterMiddleAdCallback extends ADCallback{

        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            reportMiddleAdClick(clickModel);
        }

        @Override
        public void onAdDismissed(DismissModel d) {

        }

        @Override
        public void onAdFailed(FailModel f) {

        }

        @Override
        public void onDisLike(PresentModel presentModel) {
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK","onDisLike(),reason="+presentModel.get("dis_like_reason"));
        }
    }
    private class PageAdCallback extends ADCallback{

        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            reportPageAdClick(clickModel);
        }

        @Override
        public void onAdDismissed(DismissModel d) {

        }

        @Override
        public void onAdFailed(FailModel f) {

        }

        @Override
        public void onDisLike(PresentModel presentModel) {
            // A dislike on a page ad logs the reason and then calls turnPage(true).
            Logger.e("ALL_UPLOAD_TJ_PAGE_CLICK","onDisLike(),reason="+presentModel.get("dis_like_reason"));
            turnPage(true);
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_BATTERY_CHANGED is handled. Its "level" extra is passed as is to the
            // battery view.
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                int level=intent.getExtras().getInt("level");
                batteryView.setPower(level);

            }
        }
    }
}
