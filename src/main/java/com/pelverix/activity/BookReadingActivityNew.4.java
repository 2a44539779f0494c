package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.GlobalSearchAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.LandInfo;
import com.pelverix.model.OperateAd;
import com.pelverix.task.BookUpdater;
import com.pelverix.task.ChapterLoadTask;
import com.pelverix.task.FreeCountTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.util.SearchThread;
import com.pelverix.util.UserManager;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.ShareRequestParam;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import analytics.AdStatHelper;
import app.download.ChapterListSyncTask;
import exception.ApiException;
import exception.BookNeedDownloadException;
import exception.ChapterIndexException;
import exception.ChapterLoadException;
import exception.ErrorCode;
import exception.LoadException;
import exception.LoadingException;
import exception.NetworkMainThreadException;
import app.reader.ChapterCallbackHub;
import reporting.EventReporter;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import event.EventType;
import types.Sex;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kit.ExceptionUtil;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

import org.apache.http.conn.ConnectTimeoutException;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements
        View.OnClickListener,
		AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener,
		ReaderEventListener,
		ReaderCallback,
        EasyPermissions.PermissionCallbacks,
		ChapterCallbackHub {

	/** Request code of the single purchase screen */
	private static final int SINGLE_PURCHASE_REQUEST_CODE = 12;

	public static final String TAG = BookReadingActivityNew.class.getSimpleName();
	public static final EventTarget LOGGER = new EventTarget(BookReadingActivityNew.class.getName());

	/**
	 * Shared by every instance of this activity, because the field is static.
	 */
	private static volatile ReaderStyle readerHelper = null;

	/**
	 * -100 means no single purchase screen is pending. It holds SINGLE_PURCHASE_REQUEST_CODE from
	 * the moment that screen is launched until resetActionCode() runs.
	 */
	private static int defaultLevel = -100;

	/**
	 * Puts defaultLevel back to -100 so gotoSinglePurchase() may launch the purchase screen again.
	 */
	private static void resetActionCode() {
		defaultLevel = -100;
	}
	@InjectView(R.id.layout_reader_view_4_root)
	View view4Root;
	@InjectView(R.id.act_book_reading_guide_iv)
	View guideView;

    @InjectView(R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;
    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;

    private boolean bookPurchased;

	private String bookId;

	public final AtomicLong activeTime;

	@InjectView(R.id.act_book_reading_layout)
	private volatile SimpleReaderView readerView;

	private volatile PageInfo adHolder;

	private final AtomicLong lastActionTime;

	private final AtomicLong lastPageTime;

	private final AtomicLong buyDialogCounter;

	@InjectView(R.id.act_book_reading_progress_loading)
	View loadingView;

	@InjectView(R.id.act_book_reading_progress_layout_child_pro)
	ProgressBar loadingProgress;

	/**
	 * 字体相减
	 * */
	@InjectView(R.id.layout_reader_style_font_size_reduce)
	TextView fontSizeReduce;
	/**
	 * 字体相加
	 * */
	@InjectView(R.id.layout_reader_style_font_size_plus)
	TextView fontSizePlus;
	@InjectView(R.id.layout_reader_bottom_menu_title)
	TextView bottomMenuTitle;
	@InjectView(R.id.layout_reader_style_seekbar_day)
	SeekBar daySeekBar2;

	private volatile ReadTimeTracker ttsHelper;

	private AtomicBoolean autoPlayEnabled;

	int stateCode;

    static volatile List<OperateAd> advertConfigList = null;

	/**
	 * Releasing and nulling ttsHelper, clearing the selection and disabling auto play together
	 * return the reader to its non-speaking state.
	 */
	private void stopTtsAndReset() {
		if (ttsHelper != null) {
			ttsHelper.release();
			ttsHelper = null;
		}

		if (readerView != null) {
			readerView.resetSelectView();
		}

		autoPlayEnabled.set(false);
	}

	/**
	 * Opens the single purchase screen for a chapter, at most once until resetActionCode() runs.
	 * The page check below decides whether this call only records the page or really launches the
	 * screen.
	 */
	public void gotoSinglePurchase(Context context, ChapterInfo curChapter, int buyCurBook, boolean needReFlush, String fromClass) {
		Book curBook = getCurBook();
		// A book sold only as a whole, reaching a paid chapter, is sent to onBookChanged() instead
		// of the per-chapter screen.
		if (curBook.isNeedBuyAll() && curChapter != null && curChapter.getCoin() > 0) {
			onBookChanged(curBook);
			return;
		}
		// This runs before the pending-screen guard, so the buy count is refreshed even when the
		// screen is already open.
		if (needReFlush) {
			onBuyCountChanged(3);
		}
		// The purchase screen is already launched and not yet reset, so a second launch is
		// suppressed.
		if (defaultLevel == SINGLE_PURCHASE_REQUEST_CODE) {
			return;
		}

		PageInfo pif = readerView.getDisplayPageInfo();
		if (pif != null) {
			ReadRecord rc = readerView.getHelper().getReadRecord();
			// Unless forced or at the very start of the book, the purchase screen is only opened
			// when the previously kept page info is not a first page
			boolean needSkip = buyCurBook != 1 && (rc == null || rc.getChapterIndex() != 0 || rc.getPageIndex() != 0) && (adHolder == null || adHolder.isFirstPage());
			// The page is stored before the skip check returns, so the next call compares against
			// this page.
			adHolder = pif;
			if (needSkip) {
				return;
			}
		} else {
			Logger.e(tag, "pi is null");
		}

		this.bookPurchased = FileUtil.isBookDownloaded(curBook.getBookID());

		Intent intent = SignlePurchaseActivity.buildSinglePurchaseIntent(context, curBook, curChapter);

        intent.putExtra("from_class",fromClass);

        putSfToIntent(getSfByIntent(), intent);

		startActivityForResult(intent, SINGLE_PURCHASE_REQUEST_CODE);

        // Cleared after launching. With adHolder null the next call only stores its page and
        // returns, unless buyCurBook is 1 or the record is at chapter 0, page 0.
        adHolder = null;

        defaultLevel = SINGLE_PURCHASE_REQUEST_CODE;

        showNeedBuyTips("gotoSignleBuyActivity()");
    }

    public StatRecord buildActionLog(StatAction sa, Object parmas, String actionName) {
        StatRecord stat = StatRecord.getNewInstance();
        stat.setPage(PageKey.yu_du.name());
        stat.setParentPage(getParentPage());
        stat.addParamForPage(buildPageParams2());
        if (sa != null) {
            stat.setAction(sa.name());
        }
        if (parmas != null) {
            stat.setActionParams(GsonUtil.getGson().toJson(parmas));
        }
        if (actionName != null) {
            stat.setTarget(actionName);
        }
        return stat;
    }

    ADRunnable adRunnable;

    PresentModel presentModel;

    /**
     * Imported books are reported by title instead of id, with "import" set to "1".
     */
    private Map<String, Object> buildPageParams2() {
        Map<String, Object> map = new HashMap<>();
        Book book = getCurBook();
        if (book != null) {
            String id = book.getBookID();
            if (book.isImportedBook()) {
                id = book.getBookTitle();
                map.put("import","1");
            }
            map.put("book_id", id);
            map.put("book_source",book.getFromSource());
        }
        map.put("page_name", "阅读页");
        map.put("number", lastActionTime.get());
        return map;
    }
    @Override
    public Map<String, Object> getCurPageParams() {
        return buildPageParams2();
    }

    /**
     * Returns true when the error was handled here. It returns false only for an unexpected error
     * while the network is available and debug mode is off. A null throwable counts as handled.
     */
    private boolean handleReadException(Throwable t, int buyCur, String from) {
		if (t == null) {
			return true;
		}

		Book curBook = getCurBook();
        Logger.e(TAG, "handException(" + from + "):", t);

        // A load already in progress is always reported as handled. If the current page is an
        // interstitial, the banner is hidden (-1) first. Exceptions thrown while handling that
        // page are printed and swallowed.
        if (t instanceof LoadingException) {
			Logger.e(TAG, "procressException(),ex.msg=" + t.getMessage());

			PageInfo pi = (readerView != null) ? readerView.getCurPageInfo() : null;
			boolean isPop = (pi != null && pi.isInterstitial());

			if (isPop) {
				applyBannerVisibility(-1, "handException()");

				try {
                    handleInterstitialPage(pi);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Logger.e(TAG, "procressException(00A),是插屏页");
			} else {
				Logger.e(TAG, "procressException(00B),不是插屏页");
			}
			return true;
		}

		if (t instanceof ChapterIndexException) {
			// The chapter index travels as the task's data. The UI task itself only re-runs
			// onBookChanged() and sets buyDialogCounter to 1.
			final Bundle bd = new Bundle();
			bd.putInt("chapter_index", ((ChapterIndexException) t).getChapterIndex());
			postRunOnUi(new UITask(this, bd) {
				@Override
				public void run() {
					onBookChanged(curBook);
					buyDialogCounter.set(1);
				}
			});
			return true;
		}

		final String ename = t.getClass().getSimpleName();
		t.printStackTrace();

		// Matching by simple name also catches the platform's NetworkOnMainThreadException, which
		// is not a NetworkMainThreadException. Either case reopens the book at the current record.
		if (t instanceof NetworkMainThreadException || "NetworkOnMainThreadException".equalsIgnoreCase(ename)) {
			startBookOpenInit(readerView.getCurrentReaderRecord(), false, "procressException(1)");
			return true;
		}

		if (t instanceof ApiException && ((ApiException) t).getErrorCode() == ErrorCode.CODE_001) {
			startBookOpenInit(readerView.getCurrentReaderRecord(), false, "procressException(2)");
			return true;
		}

		// An offline download that cannot be read locally leads to the book details page, and this
		// activity finishes. Online books skip this branch.
		if (t instanceof BookNeedDownloadException
				&& curBook != null
				&& curBook.isDownloadBook()
				&& curBook.getBookType() != Book.BookType.ONLINE) {
			postRunOnUi(new UITask(this) {
				@Override
				public void run() {
					BookReadingActivityNew.this.startActivity(BookDetailsActivity.buildBookIntent(SupperApplication.getInstance(), curBook.getBookID(), curBook.getBookTitle(),
							BookReadingActivityNew.class.getSimpleName()));
					BookReadingActivityNew.this.finish();
				}
			});
			return true;
		}

		if (t instanceof ChapterLoadException) {
			final ChapterLoadException cle = (ChapterLoadException) t;

			// Books sold only as a whole never reach the single purchase screen from a chapter
			// load failure.
			if (curBook != null && curBook.isNeedBuyAll()) {
				postRunOnUi(new UITask(this, cle.getChapter()) {
					@Override
					public void run() {
						onBookChanged(curBook);
					}
				});
				return true;
			}

			postRunOnUi(new UITask(this, cle.getChapter()) {
				@Override
				public void run() {
					// Drops the purchase prompt within 5000 ms of lastPageTime. For example, a
					// page turn 3000 ms ago means no prompt, and 6000 ms ago lets it through.
					if (lastPageTime.get() > 0 && System.currentTimeMillis() - lastPageTime.get() <= 5000) {
						return;
					}

					ChapterInfo curChapter = (ChapterInfo) getData();

					gotoSinglePurchase(getContext(), curChapter, buyCur, true, BookReadingActivityNew.class.getName());
				}
			});
			return true;
		}

		// The network is up and the error is not a connectivity or load failure, so it is treated
		// as unexpected.
		if (NetworkUtil.isAvailable(SupperApplication.getInstance()) && !(t instanceof UnknownHostException)
				&& !(t instanceof SocketTimeoutException)
				&& !(t instanceof ConnectException)
				&& !(t instanceof ConnectTimeoutException)
				&& !(t instanceof LoadException)) {
			Logger.e(tag, "Exception:", t);
			if (GlobalConfig.isDebugModel()) {
				postRunOnUi(new UITask(this, t) {
					@Override
					public void run() {
						// A dialog is never shown on a finishing or destroyed activity.
						if (!BookReadingActivityNew.this.isFinishing() && !BookReadingActivityNew.this.destoryed) {
							SupperActivity.showConfirmDialog(BookReadingActivityNew.this, "error",
									ExceptionUtil.getStackTrace((Exception) getData()), "ok", null, null);
						}
					}
				});
				return true;
			}
			return false;
		}

		// ---------- 网络错误 -----------
		if (GlobalConfig.isDebugModel()) {
			ToastUtil.show(SupperApplication.getInstance(), "请打开网络");
		}
		return true;
	}

    private void reportReadAndUpdateShelf(){
        Book book=getCurBook();
        if(book==null) {
            return ;
        }
        // Sex is reported as 0 for unknown, 1 for man and 2 for woman.
        int sex=0;
        int userSex=UserManager.getSex();
        if(userSex==Sex.man.getValue()){
            sex=1;
        }else if(userSex==Sex.woman.getValue()){
            sex=2;
        }
        ShareRequestParam.getInstance().setPageId(book.getBookID()).setPageTitle(book.getBookTitle()).setContentCategory(book.getCategoryName())
            .setContentLabel(book.getFirstTagFromTags()).setSex(sex);
        EventReporter.report(book.getBookID(), EventType.Read, book.getRequestId());
        if(book.isImportedBook()){
            showRechargeReward(null);
            return;
        }else {
            boolean hasNewChapter = BookShelfFragment.hasNewChapter(book);
            boolean hasNewVersion = BookShelfFragment.hasNewVersion(book);
            // Every path ends in showRechargeReward(): directly here, or from the onFinally of the
            // updater or of the chapter list sync.
            if (!hasNewChapter && !hasNewVersion) {
                showRechargeReward(null);
                return;
            }
            // With both updates, the chapter list sync waits until BookUpdater finishes, so it
            // reads the chapter update date after the book update. It does not show the reward
            // itself, since updateChapterList does.
            if(hasNewChapter && hasNewVersion){
                new BookUpdater(BookReadingActivityNew.this,book.getBookID()){
                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        long chapterUpdateTime=BookShelfFragment.getChapterUpdateDate(getCurBook().getBookID());
                        updateChapterList(chapterUpdateTime);
                    }
                }.execute();
                return;
            }
            // The two checks below are exclusive here, because the both-updates case has already
            // returned.
            if(hasNewChapter){
                long chapterUpdateTime=BookShelfFragment.getChapterUpdateDate(book.getBookID());
                updateChapterList(chapterUpdateTime);
            }
            if(hasNewVersion){
                new BookUpdater(BookReadingActivityNew.this,book.getBookID()){
                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        showRechargeReward(null);
                    }
                }.execute();
            }
        }


    }

    /**
     * Type 3 loads the id held in this.bookId, and any other type loads the intent's "book_id".
     * Either falls back to the passed book's id. With no id at all, nothing is loaded.
     */
    private void loadBook(Book book, final int type) {
        String bookId;
        if (type == 3) {
            bookId = this.bookId;
        } else {
            bookId = getIntent().getStringExtra("book_id");
        }
        if (StringUtil.isEmpty(bookId) && book != null && StringUtil.isNotEmpty(book.getBookID())) {
            bookId = book.getBookID();
        }
        if(StringUtil.isEmpty(bookId)){
            return;
        }
        // This runs before the type 2 same-book check, so free counts are refreshed even when that
        // check returns early.
        refreshBook(bookId);
        if (type == 2) {
            Book cur = getCurBook();
            // Type 2 switches books. Reopening the current book leaves the reader state untouched.
            if (cur != null && bookId.equalsIgnoreCase(cur.getBookID())) {
                return;
            }
            setBookStateUnknown();
            resetSummary();
            if (readerView != null) {
                readerView.changeToNewBook();
            }
            if (book != null) {
                setCurBook2(book, "checkBookIsValid()");
            }
        }
        final String chapIdEx = getIntent().getStringExtra("_target_chap_id_");
        final String chapIndexEx = getIntent().getStringExtra("_target_chap_index_");
        new ChapterLoadTask(this, bookId, book) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleLoadedBook((Book) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookReadingActivityNew.this.showProgressDialog("");
            }

            protected void handleLoadedBook(Book book) throws Exception {
                super.onSuccess(book);
                if (book != null) {
                    setCurBook2(book, "LoadBookByIdTask()");
                }
                // Online books show one landing ad picked at random from the config list. Any
                // failure here is printed and ignored, so the book still opens.
                if(book!=null&&book.isOnLineBook()&&advertConfigList!=null&&advertConfigList.size()>0){
                    try {
                        Random random=new Random();
                        int nextInt=random.nextInt(advertConfigList.size());
                        LandInfo land = advertConfigList.get(nextInt).getLand();
                        if(land!=null){
                            loadContent2ScreenAd(land);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Only type 1 loads of books that need adding to the shelf save the last book id
                // and log the entry stat. The stat is skipped when the target chapter id is
                // "invalid_chapter_id".
                if (type == 1) {
                    if(needAddToBookShelf()) {
                        setChapterLoading(false);
                        // 记录用户上一次看的书
                        UserManager.saveLastBookId(getBookId());
                        try {
                            if (!"invalid_chapter_id".equalsIgnoreCase(chapIdEx)) {
                                StatRecord sr = BookReadingActivityNew.this.buildActionLog(StatAction.view, null, "单本书投放进入阅读页");
                                Map<String, Object> params = new HashMap<>();
                                if (StringUtil.isNotEmpty(chapIdEx)) {
                                    params.put("chapter_id",chapIdEx);
                                }
                                if (StringUtil.isNotEmpty(chapIndexEx)) {
                                    params.put("chapter_index",chapIndexEx);
                                }
                                params.put("book_id",getBookId());
                                sr.addParamForAction(params);
                                AdStatHelper.addToDB2(sr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Closes the dialog opened in onPreExecute.
                BookReadingActivityNew.this.closeProgressDialog();
                // Without a current book after loading, the reader cannot continue and finishes.
                if (getCurBook() == null) {
                    BookReadingActivityNew.this.finish();
                } else {
                    reportReadAndUpdateShelf();
                    loadUserCenterConfig();
                    checkAlertGuideTips("LoadBookByIdTask_onFinally(" + type + ")");
                }
            }
        }.setChapterId(chapIdEx).execute();
    }

    private void refreshBook(final String bookId) {
        new FreeCountTask(this, bookId) {
        }.execute();
    }

    /**
     * Speaks the tip only while auto play is on and a TTS helper exists. When speaking completes,
     * TTS is released and auto play is turned off.
     */
    private void showNeedBuyTips(String from) {
		Logger.e(tag,"readCurChapterNeedBuyTips(),from=" + from + ",ab.get()=" + autoPlayEnabled.get() + ",ttsHelper is null = " + (ttsHelper == null));
		if (autoPlayEnabled.get() && ttsHelper != null) {
			ttsHelper.speak("本章需要购买");
			ttsHelper.setSynthesizerListener(new SynthesizerListener() {
				@Override
				public void onSpeakBegin() {

				}

				@Override
				public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {

				}

				@Override
				public void onCompleted(SpeechError arg0) {
					stopTtsAndReset();
				}

				@Override
				public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

				}

				@Override
				public void onSpeakPaused() {

				}

				@Override
				public void onSpeakProgress(int arg0, int arg1, int arg2) {

				}

				@Override
				public void onSpeakResumed() {

				}
			});
		}
	}

	private void updateChapterList(long lastUpdateTime){
        Book book=getCurBook();
        new ChapterListSyncTask(this,book,lastUpdateTime){
            @Override
            protected void onSuccess(Object o) throws Exception {
                onChapterListLoaded((List<ChapterInfo>)o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                setLoadingViewVisible(true,"startUpdateChapterList");
            }

            protected void onChapterListLoaded(List<ChapterInfo> chapterInfoList) throws Exception {
                super.onSuccess(chapterInfoList);
                Logger.e(tag,"\u7ae0\u8282\u66f4\u65b0\u6210\u529f\uff01");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                showRechargeReward(null);
                BookShelfFragment.sendRefreshShelfEvent();
            }
        }.execute();
    }

    private class AdCountDownTimer extends CountDownTimer {

        AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Cancelling on a destroyed activity also prevents onFinish() from starting the video.
            if (BookReadingActivityNew.this.isDestroyed()) {
                cancel();
                return;
            }
            // Integer division truncates, so 4999 ms left shows as 4s.
            String str=String.format(Locale.getDefault(),"(%ds) 后播放一段视频,可手动关闭",millisUntilFinished/1000);
            countdownTextView.setText(str);
        }

        @Override
        public void onFinish() {
            showFullScreenVideo2();
        }
    }

    private class AdClickCallback extends ADCallback {
        @Override
        public void onAdPresent(PresentModel model) {

        }

        @Override
        public void onAdClick(ClickModel model) {
            uploadClickTj(model);
        }

        @Override
        public void onAdFailed(FailModel model) {

        }

        @Override
        public void onAdDismissed(DismissModel model) {
        }
    }

    private class ActivityAdCallback extends ADCallback {

        BookReadingActivityNew activity;

        @Override
        public void onAdPresent(PresentModel model) {
        }

        @Override
        public void onAdClick(ClickModel model) {
            activity.uploadChapterEndClickTj(model);
        }

        @Override
        public void onAdFailed(FailModel model) {
        }

        @Override
        public void onAdDismissed(DismissModel model) {
        }
    }

    private class ChapterMiddleAdCallback extends ADCallback {
        @Override
        public void onAdPresent(PresentModel model) {

        }

        @Override
        public void onAdClick(ClickModel model) {
            reportMiddleAdClick(model);
        }

        @Override
        public void onAdFailed(FailModel model) {

        }

        @Override
        public void onDisLike(PresentModel model) {
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike(),reason=" + model.get("dis_like_reason"));
        }

        @Override
        public void onAdDismissed(DismissModel model) {

        }
    }

    public static class SearchResultHandler extends Handler {
        /**
         * A weak reference keeps this handler from holding the adapter alive. If the adapter is
         * gone or was null, messages are ignored.
         */
        private WeakReference<GlobalSearchAdapter> adapterRef = null;

        public SearchResultHandler(GlobalSearchAdapter adapter) {
            if (adapter != null) {
                adapterRef = new WeakReference<GlobalSearchAdapter>(adapter);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapterRef == null || adapterRef.get() == null) {
                return;
            }

            GlobalSearchAdapter adapter = adapterRef.get();

            // Only messages with this what code carry a SearchResult. All other messages are
            // ignored.
            if (msg.what == 1380095568) {
                SearchThread.SearchResult sr = (SearchThread.SearchResult) msg.obj;
                adapter.addItem(sr, null);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw level extra is passed on as is. The broadcast's scale extra is not
                // applied.
                int level = intent.getExtras().getInt("level");// 获得当前电量
                batteryView.setPower(level);
            }
        }
    }
}
