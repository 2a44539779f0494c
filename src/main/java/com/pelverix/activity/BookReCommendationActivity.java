/*
 * Shows a recommendation page for the book passed in the starting intent: a header with the book's
 * status icon and an optional notification prompt, followed by a paged list of recommendation
 * cards and a feed of recommended books. loadRecommendations runs a paged query task and turns its
 * result into typed ListItem rows for the adapter. Pull-down reloads page one, and pull-up asks
 * for the next page until a result reports the end. Row clicks, grouped-book callbacks and buttons
 * record stats and then open other screens, while scrolling reports each feed layout and each book
 * as viewed at most once.
 */
package com.pelverix.activity;

import recommend.RecommendTag;

import analytics.AdStatHelper;
import analytics.StatEvent;

import app.device.DeviceInfo;
import app.download2.ShareCallback;
import app.response.UrlConfig;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.BookRecommendationAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.NotificationOpenTipDialog;
import com.pelverix.model.BookTagMore;
import com.pelverix.model.BookTagsResult;
import com.pelverix.model.BookTag;
import com.pelverix.model.CardSection;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.ListItem;
import com.pelverix.model.StatInfo;
import com.pelverix.model.BookItem;
import com.pelverix.model.LandInfo;
import com.pelverix.model.Book;
import com.pelverix.task.PagedModelQueryTask;
import com.pelverix.util.NotificationUtil;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.StatUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import download.CoverDownloadTask;

import scroll.ScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;

import roboguice.inject.InjectView;

@SuppressWarnings("all")
public class BookReCommendationActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener, ListItem.ItemCallback, ScrollListener {

    /**
     * Stores the book under the "data" extra, which onCreate reads back with getSerializableExtra
     * and requires to be present.
     */
    public static Intent createIntent(Context from, Book b) {
        Intent intent = new Intent(from, BookReCommendationActivity.class);
        intent.putExtra("data", b);
        return intent;
    }

    @InjectView(R.id.act_bk_rd_share_layout)
    ImageView shareLayout;

    @InjectView(R.id.act_bk_rd_discuss_iv)
    ImageView discussIv;

    @InjectView(R.id.act_bk_rd_back_layout)
    ImageView backLayout;

    @InjectView(R.id.act_bk_rd_list)
    PullToRefreshListView bookList;

    @InjectView(R.id.act_bk_rd_return_top)
    ImageView returnTopView;

    private ImageView statusImage;

    @InjectView(R.id.act_bk_rd_return_self_tv)
    TextView returnSelfTv;

    private TextView openNotifyTv;

    private BookRecommendationAdapter adapter;

    /**
     * Created once in onCreate and reused for every share click, so the reward type set there
     * stays on it.
     */
    ShareHelper shareHelper = null;

    Book bookData = null;

    /**
     * Set only by the cover download task and recycled in onDestroy, so it stays null if the
     * download fails or never finishes.
     */
    private Bitmap coverBitmap = null;

    /**
     * Guards loadRecommendations so only one query runs at a time; onFinally sets it back to false
     * whether the query succeeded or failed.
     */
    private boolean isLoading;

    /**
     * Copied from the last result that had feed tags; onBottomRefresh stops requesting further
     * pages once it is true.
     */
    private boolean isEnd;

    /**
     * The last page loaded with feed content, used by onBottomRefresh to ask for the next one.
     */
    private int currentPage = 1;

    /**
     * 书籍id到卡片标题映射
     */
    private Map<String, String> cardTitleByBookId = new HashMap<>();

    /**
     * 列表位置到曝光标识(页序:布局)的映射
     */
    private Map<Integer, String> layoutByPosition = new HashMap<>();

    private int lastFirstVisible = -1;

    private int lastLastVisible = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a book the page has nothing to show, so it closes at once; all later code,
        // including createStatEvent, can assume bookData is non-null.
        if ((bookData = (Book) getIntent().getSerializableExtra("data")) == null) {
            finish();
            return;
        }
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
            shareHelper.setRewardType(5);
        }
        AdStatHelper.addToDB(createStatEvent(StatAction.view, PageKey.page_self.name(), null).addPageHistoryMap(getPageHistoryMap()));
        StatUtil.recordEvent("Book_Tail_PV");
        // Must run before showStatusIcon, because statusImage is looked up inside the header view
        // that setupHeader inflates.
        setupHeader();
        adapter = new BookRecommendationAdapter(this);
        bookList.setAdapter(adapter);
        bookList.setOnRefreshListener(this);
        bookList.setOnItemClickListener(this);
        // The list accepts a list of scroll listeners, and this activity registers itself so that
        // onScroll drives the return-to-top button and the view reports.
        ArrayList<ScrollListener> listeners = new ArrayList<>();
        listeners.add(this);
        bookList.setOnScrollStateChangedListenerList(listeners);
        returnTopView.setOnClickListener(this);
        showStatusIcon(bookData);
        loadBookCover();
        backLayout.setOnClickListener(this);
        discussIv.setOnClickListener(this);
        returnSelfTv.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        // The first load shows a progress dialog, while later pull-to-refresh loads rely on the
        // list's own refresh indicators.
        loadRecommendations(currentPage, true);
        if (StatUtil.isShareDisabled()) shareLayout.setVisibility(View.GONE);
    }

    private void setupHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_bk_rd_layout, null);
        statusImage = (ImageView) headerView.findViewById(R.id.act_bk_rd_status);
        openNotifyTv = (TextView) headerView.findViewById(R.id.act_bk_rd_open_notify_tv);
        openNotifyTv.setOnClickListener(this);
        // The prompt to turn on notifications appears only when the write status is 101 and
        // notifications are turned off for the app; in every other case it stays hidden.
        if (bookData.getWritestatus() == 101 && !NotificationUtil.isNotificationEnabled((Context) this)) {
            openNotifyTv.setVisibility(View.VISIBLE);
        } else {
            openNotifyTv.setVisibility(View.GONE);
        }
        bookList.addHeaderView(headerView);
    }

    private void showStatusIcon(Book book) {
        // The cartoon flag comes from bookData, while the write status comes from the argument;
        // onCreate passes bookData for both.
        boolean isCartoon = bookData.isCartoonBook();
        int writeStatus = book.getWritestatus();
        // A write status of 0 or 102 selects the finished icon, and any other value selects the
        // waiting icon, each in its cartoon or regular variant. For example, a cartoon with status
        // 5 gets ic_cartoon_unfinished.
        int res = writeStatus == 0 || writeStatus == 102 ? isCartoon ? R.drawable.ic_cartoon_finished : R.drawable.icon_read_complete_end : isCartoon ? R.drawable.ic_cartoon_unfinished : R.drawable.icon_read_complete_wait;
        statusImage.setImageResource(res);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null || adapter.getCount() == 0) return;
        // The list's positions include the header view, so the header count is subtracted to get
        // the adapter index; a click on the header becomes negative and is ignored.
        position -= bookList.getHeaderViewsCount();
        if (position < 0 || position >= adapter.getCount()) return;
        ListItem listItem = adapter.getItem(position);
        if (listItem == null) return;
        int type = listItem.getItemViewType();
        // Rows of types 5, 7, 0 and 2 do nothing here; grouped book rows of type 0 report clicks
        // through callback instead.
        if (type != 5 && type != 7 && type != 0 && type != 2) {
            // 这些类型不响应点击
            if (type >= 9 && type <= 16) return;
            if (type == 3) { //标题
                CardSection cardSection = (CardSection) listItem.getData();
                String cardTypeId = cardSection.getCardTypeId();
                String title = cardSection.getTitle();
                /*卡片更多*/
                StatUtil.recordEvent("Book_Tail_More_Click", title);
                startActivity(NewBookListActivity.createBookTagIntent(this, cardTypeId, title));
            } else if (type == adapter.getBaseViewTypeCount()) { //更多
                BookTagMore more = (BookTagMore) listItem.getData();
                if (more == null) return;
                LandInfo landInfo = more.getLandModel();
                if (landInfo != null) {
                    // The land target receives this page's class name, history and parameters, so
                    // the opened page can tell where it was reached from.
                    landInfo.setTempIntentData(buildPageParams());
                    landInfo.setSf(StatEvent.create("024"));
                    LandTypeRouter.dispatchLand(this, landInfo);
                }
                /*卡片按钮点击*/
                StatUtil.recordEvent("Book_Tail_Card_End_Click", more.getTitle());
            } else if (type == 1 || type == 4 || type == 6 || type == 8) {//书籍
                Book book = (Book) listItem.getData();
                StatUtil.recordEvent("Book_Tail_Flow_Click", "<<" + book.getBookTitle() + ">>");
                Intent intent = BookDetailsActivity.buildOpenIntent(this, book, NewcomerWelfareActivity.class.getSimpleName());
                SupperActivity.putSfToIntent(StatEvent.create("079"), intent);
                startActivity(intent);
                AdStatHelper.addToDB(createStatEvent(StatAction.click, "书籍_item", book.buildParamsMap()));
            }
        }
    }

    /**
     * Builds the extra data handed to a land target. The URL-params entry is added only when
     * getCurPageParams returns a non-null, non-empty map, serialized to JSON with Gson.
     */
    private Map<String, String> buildPageParams() {
        Map<String, String> pageParams = new HashMap<>();
        pageParams.put("_s_from_m_address_e_", BookReCommendationActivity.class.getName());
        pageParams.put("KEY_FROM_PAGE_HISTORY", getPageHistory_append_to_str(getIntent(), null));
        Map<String, Object> curPageParams = getCurPageParams();
        if (curPageParams != null && curPageParams.size() > 0)
            pageParams.put("KEY_FROM_URL_PARAMS", GsonUtil.getGson().toJson(curPageParams));
        return pageParams;
    }

    @Override
    public void onClick(View v) {
        if (v == shareLayout) {
            shareHelper.setBookShare(bookData);
            shareHelper.openSharePanel();
            // The listener is set after the panel opens; a successful share records a click event
            // tagged with the chosen platform's enum name, and a failure records nothing.
            shareHelper.setListener(new ShareCallback() {
                @Override
                public void onSuccess(SHARE_MEDIA media, ShareHelper sh) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("type", media.name());
                    AdStatHelper.addToDB(createStatEvent(StatAction.click, "分享_button", param));
                }

                @Override
                public void onFailed(ShareHelper sh) {
                }
            });
        } else if (v == discussIv) {
            if (bookData == null) return;
            AdStatHelper.addToDB(createStatEvent(StatAction.click, "书评区_button", null));
            StatUtil.recordEvent("Read_End_Click", "去书评广场");
            // Opens the community page for this book in a web view with a token-checked URL, then
            // closes this page.
            startActivity(WebViewActivity.createIntent(this, bookData.getBookTitle(), UrlConfig.makeCheckTokenUrl("http://m.community.example/client/community/home/", bookData.getBookID()), false));
            finish();
        } else if (v == backLayout) {
            finish();
        } else if (v == returnTopView) {
            bookList.smoothScrollToPosition(0);
        } else if (v == returnSelfTv) {
            AdStatHelper.addToDB(createStatEvent(StatAction.click, "返回书架_button", null));
            StatUtil.recordEvent("Read_End_Click", "返回书架");
            // Tells the bookshelf fragment, through the app's message sender, that the user
            // returned from a book's end page. Then tab 0 of the main screen is opened and this
            // page closes.
            Event event = new Event(findLocation(BookShelfFragment.class), DeviceInfo.EVENT_BACK_TO_SHELF_FROM_BOOK_END);
            SupperApplication.getDefaultMessageSender().sendEvent(event);
            startActivity(MainActivity.getTabIntent(this, 0));
            finish();
        } else if (v == openNotifyTv) {
            NotificationOpenTipDialog dialog = new NotificationOpenTipDialog();
            dialog.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Skips null and already-recycled bitmaps, so calling it more than once is harmless.
     */
    private void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    private void loadBookCover() {
        if (bookData == null) return;
        // Converts 120 dp to pixels for this screen's density and passes it to the download task
        // as the image width.
        int coverW = DensityUtil.dip2px(this, 120.0F);
        String coverUrl = null;
        // Any exception while building the cover URL is printed and treated the same as having no
        // URL, so no download starts.
        try {
            coverUrl = bookData.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (coverUrl == null) return;
        String savePath = FileUtil.getCoverPath(bookData);
        CoverDownloadTask task = new CoverDownloadTask(this, coverUrl, savePath) {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                coverBitmap = bitmap;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                Logger.e(tag, "Exception:", e);
            }
        };
        task.setImageWidth(coverW);
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap(coverBitmap);
        // Releases the adapter's view holders along with the cover bitmap when the page goes away.
        if (adapter != null) adapter.releaseHolders();
    }

    @Override
    protected int getContentView() {
        return R.layout.act_bk_recomm_dation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it can finish share flows started from
        // the share panel.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTopRefresh() {
        // Pull-down always reloads page 1 without a dialog; because the task reports page 1,
        // onSuccess clears the adapter before adding the fresh rows.
        loadRecommendations(1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns false in every case. After the last page it skips the request; otherwise it
        // loads currentPage + 1, for example page 3 after page 2.
        if (isEnd) return false;
        loadRecommendations(currentPage + 1, false);
        return false;
    }

    private void loadRecommendations(final int page, final boolean showProress) {
        // A request made while another is running is dropped, not queued.
        if (isLoading) return;
        isLoading = true;
        final int userId = UserManager.getUserId();
        final String bookId = bookData.getBookID();
        new PagedModelQueryTask(this, userId, page, bookId) {
            @Override
            protected void onSuccess(Object taskResult) throws Exception {
                BookTagsResult result = (BookTagsResult) taskResult;
                super.onSuccess(result);
                if (result == null) return;
                // getPageSize() is treated as the page this task loaded: page 1 replaces the whole
                // list, and later pages append to it.
                if (getPageSize() == 1) adapter.clear();
                //卡片
                List<BookTag> tags = result.getBookTags();
                if (tags != null && tags.size() > 0) {
                    // Each card adds a type-5 row even when it has no books. A card with books
                    // then adds, in order, a title row (3), one grouped row (0) holding all its
                    // books, a type-7 row, and a "more" row when the card has one.
                    for (int j = 0; j < tags.size(); j++) {
                        adapter.addItem(new ListItem(5));
                        BookTag tag = tags.get(j);
                        String cardTitle = tag.getName();
                        List<BookItem> books = tag.getBooks();
                        if (books != null && books.size() > 0) {
                            ListItem<CardSection> title = new ListItem<>(3);
                            int tc = Color.parseColor(GlobalConfig.GLOBAL_COLOR_STR);
                            title.setData(new CardSection(cardTitle, tag.getId(), tc, true));
                            adapter.addItem(title);
                            /*卡片展示*/
                            StatUtil.recordEvent("Book_Tail_Card_PV", cardTitle);
                            List<Book> bookList = new ArrayList<Book>();
                            for (int i = 0; i < books.size(); i++) {
                                Book book = books.get(i).toBook();
                                // Remembers which card each book came from so callback can report
                                // card clicks separately from feed clicks; if a book id appears in
                                // two cards, the later card's title wins.
                                cardTitleByBookId.put(book.getBookID(), cardTitle);
                                bookList.add(book);
                            }
                            ListItem<List<Book>> listBooks = new ListItem<>(0);
                            listBooks.setData(bookList);
                            listBooks.setCcb(BookReCommendationActivity.this);
                            adapter.addItem(listBooks);
                            adapter.addItem(new ListItem(7));
                            BookTagMore more = tag.getMore();
                            if (more != null)
                                adapter.addItem(new ListItem<BookTagMore>(adapter.getBaseViewTypeCount(), more));
                        }
                    }
                }

                //信息流
                List<RecommendTag> bookTags = result.getBookRecommendTags();
                // With no feed tags, the handler returns here before isEnd and currentPage are
                // updated, so they keep the values from the previous load.
                if (bookTags == null || bookTags.size() == 0) return;
                int layout;
                // The type-16 row that starts the feed is added only on page 1, so later pages
                // continue the feed without another one.
                if (getPageSize() == 1) {
                    ListItem item = new ListItem(16);
                    adapter.addItem(item);
                }
                for (int i = 0; i < bookTags.size(); i++) {
                    RecommendTag tag = bookTags.get(i);
                    List<BookItem> books = tag.getBooks();
                    layout = tag.getLayout();
                    if (layout == 17) {
                        // The exposure key is "(page*2-1):layout", stored at the adapter index of
                        // the block's first book row. For example, page 2 with layout 17 stores
                        // "3:17" at the current row count.
                        layoutByPosition.put(adapter.getCount(), getPageSize() * 2 - 1 + ":" + tag.getLayout());
                        if (books != null && books.size() > 0) {
                            for (int j = 0; j < books.size(); j++) {
                                Book book = books.get(j).toBook();
                                ListItem<Book> bookItem = new ListItem<>(4);
                                bookItem.setData(book);
                                adapter.addItem(bookItem);
                                // Type-7 rows go only between the single-book rows of a layout-17
                                // block, so none follows its last book.
                                if (j != books.size() - 1)
                                    adapter.addItem(new ListItem(7));
                            }
                        }
                    } else {
                        ListItem item = new ListItem(5);
                        adapter.addItem(item);
                        // Other layouts use "(page*2):layout" as the key, for example "4:5" on
                        // page 2. It is stored at the index the grouped row gets next, because the
                        // type-5 row has already been added.
                        layoutByPosition.put(adapter.getCount(), getPageSize() * 2 + ":" + tag.getLayout());
                        List<Book> bookList = new ArrayList<>();
                        for (int j = 0; books != null && j < books.size(); j++) {
                            bookList.add(books.get(j).toBook());
                        }
                        ListItem<List<Book>> listBooks = new ListItem<>(0);
                        listBooks.setData(bookList);
                        listBooks.setCcb(BookReCommendationActivity.this);
                        adapter.addItem(listBooks);
                        // When more pages remain, the same type-5 row object is appended again
                        // after the grouped row.
                        if (!result.isEnd()) adapter.addItem(item);
                    }
                }
                isEnd = result.isEnd();
                // currentPage takes the page this task loaded, so the next pull-up asks for the
                // page after it.
                currentPage = getPageSize();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after success or failure: refreshes the adapter, allows the next load, ends
                // both refresh indicators, and closes the dialog only if this load opened one.
                adapter.notifyDataSetChanged();
                isLoading = false;
                bookList.setTopRefreshComplete();
                bookList.setBottomRefreshComplete();
                if (showProress) {
                    closeProgressDialog();
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProress) {
                    showProgressDialog("加载中...");
                }
            }
        }.execute();
    }

    @Override
    public boolean onReadBtnClick(StatInfo statInfo, Book book, int position, Object objData) {
        // Returns false in every case and takes no action here.
        return false;
    }

    @Override
    public void callback(Book book, int position, int pageIndex, StatInfo objData) {
        if (bookData != null) {
            AdStatHelper.addToDB(createStatEvent(StatAction.click, "书籍_item", book.buildParamsMap()));
            if (cardTitleByBookId.containsKey(book.getBookID())) {
                String cardTitle = cardTitleByBookId.get(book.getBookID());
                /*卡片点击*/
                StatUtil.recordEvent("Book_Tail_Card_Click", cardTitle + "<<" + book.getBookTitle() + ">>");
            } else {
                /*信息流点击*/
                StatUtil.recordEvent("Book_Tail_Flow_Click", book.getBookTitle());
            }
        }
        Intent intent = BookDetailsActivity.buildOpenIntent(this, book, getClass().getName());
        // Every book opened from a grouped row is tagged with source event "024" before the
        // details page starts.
        SupperActivity.putSfToIntent(StatEvent.create("024"), intent);
        startActivity(intent);
    }

    @Override
    public void onScroll(ViewGroup view, int firstVisible, int visibleTotal, int toltal) {
        // The return-to-top button appears once the first visible index reaches 8 and hides again
        // above that.
        if (firstVisible >= 8) {
            returnTopView.setVisibility(View.VISIBLE);
        } else {
            returnTopView.setVisibility(View.GONE);
        }
        int firstPos = lastFirstVisible = firstVisible;
        // The last visible index is first + count - 1; for example, first 10 with 6 visible covers
        // 10 to 15.
        int lastPos = lastLastVisible = firstVisible + visibleTotal;
        reportVisibleItems(firstPos, lastPos - 1);
    }

    @Override
    public void onScrollStateChanged(ViewGroup view, int state) {

    }

    private void reportVisibleItems(int fv, int lv) {
        if (layoutByPosition == null || layoutByPosition.size() == 0) return;
        // Skips the work when the visible range is the same as the one last reported.
        if (reportedFirst == fv && reportedLast == lv) return;
        for (int i = fv; i <= lv; i++) {
            // Only indices outside the previously reported range are checked. For example, after 0
            // to 5, a new range of 3 to 8 checks only 6, 7 and 8.
            if (i < reportedFirst || i > reportedLast) {
                String layout = layoutByPosition.get(i);
                // Each exposure key is reported once for the page's lifetime, however often its
                // row scrolls back into view.
                if (StringUtil.isNotEmpty(layout) && !reportedLayouts.containsKey(layout)) {
                    /*信息流曝光*/
                    StatUtil.recordEvent("Book_Tail_Flow_PV", layout);
                    reportedLayouts.put(layout, "");
                }
                // Indices past the adapter's end are skipped, so the item lookup stays in range.
                if (i < adapter.getCount()) {
                    ListItem item = adapter.getItem(i);
                    Object o = item.getData();
                    try {
                        // A single-book row reports its book, and a grouped row reports each book
                        // in its list. reportedBookIds keeps every book id to one view event.
                        if (o instanceof Book) {
                            if (!reportedBookIds.containsKey(((Book) o).getBookID())) {
                                AdStatHelper.addToDB(createStatEvent(StatAction.view, "书籍_item", ((Book) o).buildParamsMap()));
                                reportedBookIds.put(((Book) o).getBookID(), "");
                            }
                        } else if (o instanceof List) {
                            List<Book> bookList = (List<Book>) o;
                            for (Book book : bookList) {
                                if (!reportedBookIds.containsKey(book.getBookID())) {
                                    AdStatHelper.addToDB(createStatEvent(StatAction.view, "书籍_item", book.buildParamsMap()));
                                    reportedBookIds.put(book.getBookID(), "");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        reportedFirst = fv;
        reportedLast = lv;
    }

    /**
     * These two hold the last range passed to reportVisibleItems, starting at -1 so that the first
     * range is checked in full.
     */
    private int reportedFirst = -1;
    private int reportedLast = -1;
    /**
     * These maps are used as sets, with empty-string values; only their keys matter.
     */
    private Map<String, String> reportedLayouts = new HashMap<>();
    private Map<String, String> reportedBookIds = new HashMap<>();

    /**
     * Every record carries this page's fixed page key, the parent page and bookData's parameters,
     * so bookData must be non-null. Action-level parameters are added only when param is non-null.
     */
    private StatRecord createStatEvent(StatAction statAction, String target, Map<String, Object> param) {
        StatRecord event = StatRecord.getNewInstance();
        event.setPage(PageKey.shu_wei_tui_jiang.name());
        event.setParentPage(getParentPage());
        event.addParamForPage(bookData.buildParamsMap());
        if (param != null) event.addParamForAction(param);
        event.setAction(statAction.name());
        event.setTarget(target);
        return event;
    }

    @Override
    public Map<String, Object> getCurPageParams() {
        Map<String, Object> param = new HashMap<>();
        if (bookData != null) {
            param.put("book_id", bookData.getBookID());
            param.put("trace_info", bookData.getRequestId());
        }
        // Returns null instead of an empty map, which buildPageParams checks before serializing.
        return param.size() == 0 ? null : param;
    }
}
