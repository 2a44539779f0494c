package com.pelverix.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import analytics.AdStatHelper;
import app.reader.ChapterCallbackHub;
import app.reader.PageLayoutManager;
import app.stat.StatAction;
import app.stat.StatRecord;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.fragment.WelfareCenterFragment;
import com.pelverix.model.Book;
import com.pelverix.model.BookInfo;
import com.pelverix.model.LandAction;
import com.pelverix.model.OperateAd;
import com.pelverix.model.SecondaryTitle;
import com.pelverix.model.VipInfo;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.ProgressCircleImageView;
import com.yq.adt.Adv_Type;
import com.yq.adt.impl.PresentModel;
import app.response.UrlConfig;
import dialog.ChoiceClickListener;
import event.EventTypes;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import kit.StringUtil;
import kit.ToastUtil;
import pub.devrel.easypermissions.EasyPermissions;
import roboguice.inject.InjectView;
import com.pelverix.core.ThemeManager;

// Reader screen: onClick routes taps on the on-screen controls (bottom menu, banners,
// speech bar and style panel) to their actions.
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,  RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, EasyPermissions.PermissionCallbacks, ChapterCallbackHub {


    public static final String TAG = BookReadingActivityNew.class.getSimpleName();



    public static final EventTarget LOGGER  = new EventTarget(BookReadingActivityNew.class.getName());


    // ==================== region: view ids ====================

    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    View bottomMenuBuy;

    @InjectView(R.id.layout_reader_bottom_game_center)
    View bottomGameCenter;

    @InjectView(R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    @InjectView(R.id.layout_reader_bottom_add_to_book_shelf)
    View bottomAddToBookShelf;

    @InjectView(R.id.layout_reader_bottom_menu_night_tv)
    TextView bottomMenuNightTv;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceView;

    @InjectView(R.id.act_book_reading_rd_close)
    View rdCloseView;

    @InjectView(R.id.act_book_reading_adv_tips_layout)
    View advTipsLayout;

    @InjectView(R.id.act_book_reading_gdt_banner_close_iv_layout)
    ViewGroup gdtBannerCloseLayout;

    @InjectView(R.id.act_book_reading_gdt_banner_default_layout)
    View gdtBannerDefaultLayout;

    @InjectView(R.id.layout_reader_bottom_vip_advert)
    View vipAdvertView;

    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertContentImage;

    SecondaryTitle adLoaderHelper;

    @InjectView(R.id.layout_reader_advert_top_banner_ping_bi_view)
    View advertTopBannerPingBiView;

    PresentModel presentModel;

    @InjectView(R.id.layout_reader_view_4_root)
    View view4Root;

    @InjectView(R.id.act_book_reading_guide_iv)
    View guideView;

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;

    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExit;

    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView pageNextIcon;

    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePreIcon;

    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView pagePlayOrPauseIcon;

    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView speaker1Text;

    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2Text;

    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3Text;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;

    // ==================== endregion ====================

    // ==================== region: 核心 Reader / TTS ====================

    @InjectView(R.id.act_book_reading_layout)
    private volatile  SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgress;

    public final AtomicLong activeTime;

    private final AtomicLong buyDialogCounter;

    // ==================== endregion ====================

    // ==================== region: Select / 章节切换 ====================

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;

    //选择文本层
    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    // ==================== endregion ====================

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;

    @InjectView(R.id.layout_reader_progress_chapter_next)
    View progressChapterNext;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduce;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlus;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    private static volatile ReaderStyle readerHelper = null;

    private AtomicBoolean autoPlayEnabled;

    // ==================== region: 点击手势处理 ====================

    @Override
    public void onClick(View v) {
        // adLoaded guards the slide-out, so further taps return early while it runs. Both end and
        // cancel clear the flag and hide the view. A cancelled animation still leaves the view
        // gone, and it responds again the next time it is shown.
        if (v == view4Root) {
            if (adLoaded) {
                return;
            }
            slideView(v, SupperApplication.getScreenWidth(), new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    adLoaded = false;
                    view4Root.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    adLoaded = false;
                    view4Root.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // This is set after the animation starts, and the listener clears it again.
            adLoaded = true;
            return;
        } else if (v == bottomAddToBookShelf) {
            try {
                String curBookId = this.getCurBook().getBookID();
                // Stat logging sits in its own try, so a failure there cannot stop the book being
                // added to the shelf.
                AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "加书架_button").addParamForAction("book_id", curBookId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.addToBookShelf(false);
            return;
        } else if (v == gdtBannerDefaultLayout) {
            startOpenVip(this, "阅读底部banner");
            return;
        } else if (v == bottomGameCenter) {
            WelfareCenterFragment.checkPhonePermissionAndOpen(this);
            AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "阅读菜单游戏中心"));
            return;
        } else if (v == openBoxImage) {
            this.onBoxClick();
            return;
        } else if (v == advertTopBannerPingBiView) {
            // This consumes the tap so it never reaches super.onClick or the menu handling below.
            return;
        } else if (v == advTipsLayout) {
            String msg = "已获得免费阅读时长，到期后可再次领取";
            ToastUtil.show(this, msg);
            return;
        } else if (v.getId() == R.id.popup_book_reading_menu_download_chapters) {
            // -1 marks that no index has been found yet. The chapter id is preferred for the batch
            // download intent. The index is used only when no id was found: it comes from the
            // page's record, else the reader's current record, else 0.
            int curChapterIndex = -1;
            String curChapterId = null;
            try {
                if (readerView != null) {
                    PageInfo pageInfo = readerView.getCurPageInfo();
                    if (pageInfo != null) {
                        curChapterId = pageInfo.getChapterId();
                        ReadRecord rd = pageInfo.getReadRecord();
                        if (rd != null) {
                            curChapterIndex = rd.getChapterIndex();
                        }

                    }

                    if (curChapterIndex == -1) {
                        ReadRecord currentRecord = readerView.getCurrentReaderRecord();
                        curChapterIndex = currentRecord != null ? currentRecord.getChapterIndex() : 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtil.isNotEmpty(curChapterId)) {
                startActivity(BatchDownloadActivity.createIntentById(this, this.getCurBook(), curChapterId));
            } else {
                startActivity(BatchDownloadActivity.createIntentByIndex(this, this.getCurBook(), curChapterIndex));
            }

            return;
        } else if (vipAdvertView == v) {
            // The bottom menu is toggled before the VIP page opens.
            this.toggleBottomMenu("gdt_qu_advert");
            startOpenVip(this, "阅读菜单");
            return;
        } else if (gdtBannerCloseLayout == v) {
            // When a close-button operate ad exists, the tap goes to its landing action instead of
            // the VIP page. With an operate ad but no landing action, it returns without doing
            // anything.
            OperateAd operateAd = firstBannerCloseButton();
            if (operateAd != null) {
                LandAction landAction = operateAd.getLand();
                if (landAction != null) {
                    landAction.setWhereFrom("阅读底部banner关闭按钮");
                    LandTypeRouter.dispatchLand(this, landAction);
                    Map<String, Object> paramsAtALandAction = new HashMap<>();
                    paramsAtALandAction.put("config", operateAd);
                    paramsAtALandAction.put("position", "阅读底部banner关闭按钮");
                    AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "活动入口")
                            .addParamForAction(paramsAtALandAction));
                }
                return;
            }
            // The text "null" keeps chapter_id present in the stat record when the reader view or
            // its page info is unavailable. The exception is only printed.
            String chapterId = "null";
            try {
                chapterId = this.readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatRecord statRecord = buildActionLog(StatAction.click, null, "关闭广告_button")
                    .addParamForAction("chapter_id", chapterId);
            statRecord.addParamForAction("position", "底部");
            statRecord.addParamForAction("source", GuideActivity.getAdTypeLabel(getBannerAdvType()));
            AdStatHelper.addToDB(statRecord);
            startOpenVip(this, "阅读底部banner关闭按钮");
            return;
        }
        // Views handled above return before this line, so super.onClick only sees taps the first
        // group did not claim.
        super.onClick(v);
        // The book is read once here and shared by every branch below.
        Book book = this.getCurBook();
        if (v == advertContentImage) {
            if (this.adLoaderHelper != null) {
                reportTopBannerClick(Adv_Type.self);
                LandAction landAction = adLoaderHelper.getLand();
                landAction.setTempIntentData(buildStatParams());
                LandTypeRouter.dispatchLand(this, landAction);
            }
            return;
        } else if (v == audioEntranceView) {
            String chapterId = "null";
            try {
                chapterId = this.readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "幸运折扣_button")
                    .addParamForAction("chapter_id", chapterId));
            startActivity(R1Activity.createIntent(this, "阅读界面-折扣入口"));
            return;
        } else if (v == rdCloseView) {
            String chapterId = "null";
            try {
                chapterId = this.readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "关闭幸运折扣_button")
                    .addParamForAction("chapter_id", chapterId));
            // This hides the entrance now and records the close so it stays closed later.
            audioEntranceView.setVisibility(View.GONE);
            UserManager.markDiscountEntranceClosed();
            return;
        } else if (v == buyDialog) {
            // Only a counter of exactly 1 acts, and it is decremented first, so later taps on the
            // dialog do nothing until the counter is set again. The record is reopened only when
            // the current page has no lines to show.
            if (buyDialogCounter.get() == 1) {
                buyDialogCounter.decrementAndGet();
                PageInfo pageInfo = readerView.getCurPageInfo();
                if (pageInfo == null || pageInfo.getPageLines() == null || pageInfo.getPageLines().size() <= 0) {
                    openRecord(this.buildReaderRecord(), false, "onClick(buyBookDialogLayout)");
                }
            }

            return;
        } else if (v.getId() == R.id.popup_book_reading_menu_book_detail) {
            // 书籍详情

            StatUtil.reportEvent("Read_Nav_Click", "书籍详情");
            closePopupWindow();
            // The source tag joins the class name, title, type name and origin with underscores.
            // getBookType() must not be null here, because name() is called on it.
            Intent intent = BookDetailsActivity.buildOpenIntent(this, book, BookReadingActivityNew.class.getSimpleName() + "_" + book.getBookTitle() + "_" + book.getBookType().name() + "_" + book.getBookFrom());
            startActivity(intent);
            return;
        } else if (v == speaker1Text
                || v == speaker2Text
                || v == speaker3Text) {
            // All three speaker fields are TextView, so the cast holds for any of them.
            TextView tv = (TextView) v;
            onVoiceSelected(tv, true);
            return;
        } else if (v == pagePlayOrPauseIcon) {
            // While speaking, a tap pauses playback. Paused or never-started playback starts, and
            // the engine is initialized first if needed. Any other play state changes nothing, but
            // the page is still redrawn at the speaking position and the icon refreshed.
            if (ttsHelper != null) {
                if (ttsHelper.isSpeaking()) {
                    ttsHelper.pause();
                    StatUtil.reportEvent("Speaking_Operation", "暂停");
                } else if (ttsHelper.isPaused() || ttsHelper.getPlayState() == ReadTimeTracker.PlayState.none) {
                    if (ttsHelper.isInitialized()) {
                        ttsHelper.start();
                    } else {
                        ttsHelper.init();
                        ttsHelper.start();
                    }
                    StatUtil.reportEvent("Speaking_Operation", "播放");
                }

                this.readerView.reDraw(ttsHelper.getSpeakingPosition());
                updateYuyinPlayIcon();
            }
            return;
        } else if (v == pagePreIcon) {
            // The tint is reset before the chapter checks, so it changes even when the tap stops
            // at the first chapter or at a missing helper.
            autoPlayEnabled.set(true);
            PageLayoutManager.markTurnNext();
            if (ReaderStyle.isNightMode()) {
                pagePlayOrPauseIcon.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                pagePlayOrPauseIcon.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            // 上一章
            if (this.readerView == null || this.readerView.getHelper() == null) {
                return;
            }
            // This check keeps changeChapter from being asked for the chapter before the first
            // one.
            if (readerView.getHelper().isFirstChapter()) {
                String txt = "当前已是第一章";
                ToastUtil.show(this, txt);
                return;
            }
            ReadRecord rd = this.readerView.getCurrentReaderRecord();
            if (rd != null) {
                changeChapter(rd.getChapterIndex() - 1);
                StatUtil.reportEvent("Speaking_Operation", "上一章");
            }
            return;
        } else if (v == pageNextIcon) {
            // 下一章
            autoPlayEnabled.set(true);
            PageLayoutManager.markTurnNext();
            if (ReaderStyle.isNightMode()) {
                pagePlayOrPauseIcon.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                pagePlayOrPauseIcon.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if (this.readerView == null || this.readerView.getHelper() == null) {
                return;
            }
            // This check keeps changeChapter from being asked for the chapter after the last one.
            if (readerView.getHelper().isLastChapter()) {
                String txt = "当前已是最后一章";
                ToastUtil.show(this, txt);
                return;
            }
            ReadRecord rd = this.readerView.getCurrentReaderRecord();
            if (rd != null) {
                changeChapter(rd.getChapterIndex() + 1);
            }
            StatUtil.reportEvent("Speaking_Operation", "下一章");
            return;
        } else if (v == speakerMoreView) {
            // Speech is paused before the engine settings open, so it does not keep playing behind
            // them. A failure to open them is only printed.
            try {
                if (ttsHelper != null) {
                    ttsHelper.pause();
                }
                SpeechUtility.getUtility().openEngineSettings("tts");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (v == bottomMenuMoreIv) {
            StatUtil.reportEvent("Read_Nav_Click", "更多");
            showPopupMenu();
            return;
        } else if (v.getId() == R.id.popup_book_reading_menu_market_tv) {
            StatUtil.reportEvent("Read_Nav_Click", "添加书签");

            closePopupWindow();
            addBookmark();
            return;
        } else if (v.getId() == R.id.popup_book_reading_menu_share) {
            StatUtil.reportEvent("Read_Nav_Click", "分享本书");
            closePopupWindow();
            this.adHelper.prepare();
            this.adHelper.setBook(book);
            this.adHelper.share();
            return;
        } else if (v.getId() == R.id.popup_book_reading_menu_search_tv) {
            StatUtil.reportEvent("Read_Nav_Click", "全文搜索");
            closePopupWindow();
            toggleBottomMenu("popup_book_reading_menu_search_tv");
            // 0x72 is the request code that tells this search result apart when it returns.
            startActivityForResult(BookReadSearchActivity.getStartIntent(this, book), 0x72);
            return;
        } else if (v == fontSizeReduce) {
            this.decreaseFontSize();
            return;
        } else if (v == fontSizePlus) {
            this.increaseFontSize();
            return;
        } else if (v == bottomMenuDir) {
            StatUtil.reportEvent("Read_Tabbar_Click", "目录");
            // A null record means the reader helper is not ready. The directory is opened only
            // with a known chapter index.
            ReadRecord rd = this.readerView.getCurrentReaderRecord();
            if (rd == null) {
                String txt = "helper 未初始化成功！";
                ToastUtil.show(BookReadingActivityNew.this, txt);
                return;
            }
            toggleBottomMenu("menuDir");

            // 0xa is the request code for the directory result.
            startActivityForResult(BookDirNewActivity.createIntent(this, book, rd.getChapterIndex()), 0xa);
            return;
        } else if (v == bottomMenuOptions) {
            StatUtil.reportEvent("Read_Tabbar_Click", "设置");
            PageInfo pageInfo = readerView.getCurPageInfo();
            CurlView.logPageInfoText(tag, pageInfo);
            toggleBottomMenu("menuOptions");
            toggleStyleLayout();
            return;
        } else if (v == bottomMenuYunyin) {
            StatUtil.reportEvent("Read_Tabbar_Click", "朗读");
            startSpeaking(1);
            StatUtil.reportPageView(this, "Speaking_PV");
            return;
        } else if (v == commentsView || v.getId() == R.id.popup_book_reading_menu_comments) {
            toggleBottomMenu("menuComments");
            StatUtil.reportEvent("Read_Nav_Click", "评论");
            Book.BookType bookType = book.getBookType();
            // Online books open the discussion for the current page's chapter. The local file
            // formats below open the community web page, and any other type opens the book club
            // comment screen.
            if (bookType == Book.BookType.ONLINE) {
                ReadRecord record = this.readerView.getCurPageInfo().getReadRecord();
                String chapterUrl = this.readerView.getHelper().getChapterUrl(record.getChapterIndex());
                String chapterTitle = this.readerView.getHelper().getChapterTitle(record.getChapterIndex());
                StatUtil.reportEvent("Read_Nav_Click", "章节评论");
                startActivity(BookReadChapterDiscussActivity.createIntent(this, chapterUrl, chapterTitle, book));
            } else if (bookType == Book.BookType.EPUB
                    || bookType == Book.BookType.PDF
                    || bookType == Book.BookType.TXT
                    || bookType == Book.BookType.PDFV2
                    || bookType == Book.BookType.EBK2
                    || bookType == Book.BookType.UMD
                    ) {

                String url = UrlConfig.makeCheckTokenUrl("http://m.bookapp.example/client/community/home/", book.getBookID());
                startActivity(WebViewActivity.createIntent(this, book.getBookTitle(), url, false));
            } else {
                BookInfo bookInfo = new BookInfo(book.getBookID(), book.getBookDesc(), book.getBookTitle(), book.getBookCoverURL(), 0);
                bookInfo.setCartoon(book.isCartoonBook());
                startActivity(BookClubSpecialActivity.createCommentIntent(this, bookInfo,
                        bookInfo.isCartoon()));
            }
            // The comment count badge is hidden once the comments have been opened.
            commentsCountView.setVisibility(View.GONE);


            closePopupWindow();

            return;
        } else if (v == nightView) {
            // toNightMode is true when the current theme is night. The stat label, the new key and
            // the reader's night flag therefore all take the opposite of the current mode.
            String key = ThemeManager.getInstance().getTheme();
            boolean toNightMode = "night".equals(key);
            StatUtil.reportEvent("Read_Tabbar_Click", toNightMode ? "白天" : "黑夜");

            key = toNightMode ? "day" : "night";

            ThemeManager.getInstance().setTheme(key);

            // The theme is stored before the event goes out, so listeners reading ThemeManager
            // already see the new key.
            this.sendEvent(new Event(EventTarget.any, EventTypes.DAY_NIGHT_CHANGED));

            if (readerHelper != null) {
                readerHelper.setNightMode(!toNightMode);
            }

            setFilterStatusBarColor();
            toggleBottomMenu("menuNight");
            // The page timer restarts before the reload that the theme switch triggers.
            lastPageTime.set(System.currentTimeMillis());
            reloadPage(true);
        } else if (v == bottomMenuRoot) {
            this.toggleBottomMenu("layoutBottomMenu");
        } else if (v == styleRoot) {
            toggleStyleLayout();
        } else if (v == bottomMenuTopLeftLayout) {
            this.handleExit();
        } else if (v == moreSettingView) {
            toggleStyleLayout();
            startActivity(BookReadSetting.createIntent(this, readerHelper, book));
        } else if (v == progressChapterNext) {
            PageLayoutManager.markTurnNext();
            StatUtil.reportEvent("Read_Schedule_Click", "下一章");
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }
            if (readerView.getHelper().isLastChapter()) {
                ToastUtil.show(this, "当前已是最后一章");
                return;
            }
            ReadRecord rd = this.readerView.getCurrentReaderRecord();
            if (rd != null) {
                changeChapter(rd.getChapterIndex() + 1);
            }
        } else if (v == chapterPreView) {
            PageLayoutManager.markTurnNext();
            StatUtil.reportEvent("Read_Schedule_Click", "上一章");
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }
            if (readerView.getHelper().isFirstChapter()) {
                ToastUtil.show(this, "当前已是第一章");
                return;
            }
            ReadRecord rd = this.readerView.getCurrentReaderRecord();
            if (rd != null) {
                changeChapter(rd.getChapterIndex() - 1);
            }
        } else if (v == yuyinExit) {
            onBuyCountChanged(1);
            timeRecordProgress.restart();
            return;
        } else if (v == yuyinMenuRoot) {
            updateVoiceMenu(false, 0);
            return;
        } else if (v == bottomMenuBuy) {
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }
            // Without valid free reading time, every buy tap goes to the VIP page. The mode table
            // below is reached only while free time is still valid.
            if (!AdvStateTask.isFreeTimeValid()) {
                startOpenVip(this, "点击购买");
                return;
            }

            // buyMode is 1 for books with a score of 0 or less. It is 2 or 3 for VIP books while
            // the user has VIP free time, with 2 when the whole book must be bought, and 5
            // otherwise. A non-VIP book that must be bought whole goes to onBookChanged and
            // returns before the icon refresh.
            int buyMode=-1;

            VipInfo vipInfo = UserManager.getVipInfo();

            if (book.getBookScore() <= 0F) {
                buyMode = 1;
                StatUtil.reportEvent("Read_Nav_Click", "批量下载");
            } else {

                // 会员免费时长大于0
                if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                    if (book.isNeedBuyAll()) {
                        buyMode = 2;
                        StatUtil.reportEvent("Read_Nav_Click", "批量下载");
                    } else {
                        buyMode = 3;
                        StatUtil.reportEvent("Read_Nav_Click", "批量下载");
                    }
                } else {
                    if (book.isNeedBuyAll()) {
                        StatUtil.reportEvent("Read_Nav_Click", "整本购买");
                        onBookChanged(book);
                        return;
                    } else {
                        buyMode = 5;
                        StatUtil.reportEvent("Read_Nav_Click", "批量购买");
                    }
                }
            }
            // Imported books hide the buy entry but still fall through to the mode dispatch below.
            if (book != null && book.isImportedBook()) {
                this.updateBuyVisibility(false, "book.isImportedBook()");
            }

            this.updateBuyIcon();
            if (buyMode == 1) {

                // Mode 1 shows batch buy only for online books. Other types stop here, after the
                // icon refresh.
                if (book.getBookType() != Book.BookType.ONLINE) {
                    return;
                }
                this.showBatchBuy();

            } else if (buyMode == 2 || buyMode == 3) {

                // Mode 2 always has isNeedBuyAll true, so this check returns for it. Only mode 3
                // on an online book goes on to showBatchBuy.
                if (book.isNeedBuyAll() || book.getBookType() != Book.BookType.ONLINE) {
                    return;
                }
                this.showBatchBuy();
            } else if (buyMode == 5) {
                this.showBatchBuy();
            }


        } else if (v == timeRecordProgress) {
            //点击布奖励规则弹框
            final boolean isLogin = isLoggedIn();
            // isLogin is captured at tap time. On OK it decides between logging an acknowledgement
            // and opening login, using the state from before the dialog showed.
            showReadTimeTipsDialog(false, this, new ChoiceClickListener.ChoiceDialogListener() {
                @Override
                public void onOK(Bundle extra) {
                    if (isLogin) {
                        AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "知道了_button"));
                    } else {
                        // 0x73 is the request code for the login result.
                        startActivityForResult(LoginActivityNew.createDefaultIntent(BookReadingActivityNew.this), 0x73);
                        Map<String, String> map = new HashMap<>(1);
                        map.put("type", "立即登录");
                        AdStatHelper.addToDB(buildActionLog(StatAction.click, map, "立即登录"));
                    }
                }

                @Override
                public void onCancel(Bundle extra) {

                }

            });
            AdStatHelper.addToDB(buildActionLog(StatAction.view, null, "奖励规则弹窗"));
            reportRewardClick(StatAction.click, isLogin ? "登陆" : "未登录", "奖励规则弹窗");
        }
    }

    // ==================== endregion ====================

}
