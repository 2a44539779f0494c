/*
 * Runs the book search screen, which swaps three views inside one layout: a default view, a
 * suggestion list and a paged result list. The default view holds ranked recommended books, a
 * hot-word grid with tabs and the local search history. As the user types, the text watcher first
 * shows local shelf matches from a cached list, then runs one server suggestion request at a time
 * through loadThinkBooks. A key taken from the history, a suggestion, a hot word, the keyboard or
 * the search icon goes through doSearch to loadSearchResult. When the first page has no books,
 * loadSearchResult falls back to loadBookPage, and searchMode records which loader owns the list
 * so pull-down and pull-up reload through the same one. Each view has its own PageStat token that
 * is resumed and paused as the views swap. Scroll listeners report each row's first exposure once,
 * using per-view maps, and feed ads are inserted among the result books.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;
import analytics.StatEvent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.model.Book;

import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.BookSearchHistoryListAdapter;
import com.pelverix.adapter.BookSearchHotKeyAdapter;
import com.pelverix.adapter.BookSearchLenovoListAdapter;
import com.pelverix.adapter.NewBookListSearchAdapter;
import com.pelverix.adt.AdvProxyByChapterEnd;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookCityFragmentNew;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.AuthorInfo;
import com.pelverix.model.BookBrief;
import com.pelverix.model.BookGroup;
import com.pelverix.model.BookItemList;
import com.pelverix.model.BookListResult;
import com.pelverix.model.BookListResult2;
import com.pelverix.model.CategoryBooks;
import com.pelverix.model.CategoryRst;
import com.pelverix.model.ChannelItem3;
import com.pelverix.model.CommentHeader;
import com.pelverix.model.DividerItem;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.HeaderItem;
import com.pelverix.model.HotWord;
import com.pelverix.model.LandInfo;
import com.pelverix.model.NamedItem;
import com.pelverix.model.SearchBanner;
import com.pelverix.model.SearchFilter;
import com.pelverix.model.SearchResultPage;
import com.pelverix.model.ShelfBook;
import com.pelverix.model.Tag;
import com.pelverix.model.UserInfo2;
import com.pelverix.model.UserPage;
import com.pelverix.task.BookTask;
import com.pelverix.task.CategoryTask;
import com.pelverix.task.BookListByGroupTask;
import com.pelverix.task.LoadHotWordsTask;
import com.pelverix.task.LoadSearchHinitTxtTask;
import com.pelverix.task.LoadSearchHistoryTask;
import com.pelverix.task.LoadSearchResultTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.SpanTextHelper;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.tagview.TagsView;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import dialog.ChoiceClickListener;

import event.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

import scroll.ScrollListener;

import listitem.ItemTag;

import reporting.EventReporter;

import roboguice.inject.InjectView;

import app.stat.PageKey;
import app.stat.PageStat;
import app.stat.PageTitles;
import app.stat.StatAction;
import app.stat.StatRecord;

import com.pelverix.core.ThemeManager;

/**
 * 搜索页面
 */
public class BookSearchActivity
        extends SupperActivity
        implements View.OnClickListener,
        View.OnFocusChangeListener,
        AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener,
        PullToRefreshListView.OnRefreshListener,
        TagsView.OnTagClickListener {

    /**
     * Registered with ThemeManager under this activity's key in onCreate and unregistered in
     * onDestroy, so the bar follows theme changes only while the screen exists.
     */
    @InjectView(R.id.act_book_search_bar)
    View searchBar;

    /**
     * Suggestion view. It is shown by showLenovo while the box has text. Its rows are shelf books,
     * dividers, a "view all" NamedItem, HeaderItem spacers, CommentHeader book names and Tag rows.
     * No header views are added to it, so adapter positions equal list positions.
     */
    @InjectView(R.id.act_book_search_lenovo_list)
    ListView lenovoList;

    /**
     * Cleared on every non-empty keystroke. Local shelf matches are added first and server
     * suggestions are appended after them, so their order on screen follows that call order.
     */
    BookSearchLenovoListAdapter lenovoAdapter;

    // 本地书架书籍列表，用于本地模糊匹配
    private List<ShelfBook> shelfBooks = null;
    /**
     * Shelf books whose title contains the current key. Only the first is listed until the "view
     * all" row is tapped, and the list is cleared at the start of every searchBooks call.
     */
    private List<ShelfBook> matchedShelfBooks = new ArrayList<ShelfBook>();

    /**
     * Only one suggestion request runs at a time. A keystroke during a request is kept as pending
     * and requested when it ends, and the result is dropped if the box text no longer equals its key.
     */
    private boolean loadingThink = false;

    /**
     * Only the latest key that arrived while a request was running is kept; each newer keystroke
     * overwrites it. onFinally clears it before it may start a follow-up request.
     */
    private String pendingThinkKey;

    /**
     * Its visibility marks the default view: back handling treats GONE as "another view is
     * showing" and returns here instead of finishing.
     */
    @InjectView(R.id.act_book_search_hot_key_layout)
    LinearLayout hotKeyLayout;

    /**
     * Carries two header views (tabs with recommended books, then the hot-word grid with the
     * history title) and one footer with the clear button. Click and scroll positions must
     * therefore subtract getHeaderViewsCount before indexing historyAdapter.
     */
    @InjectView(R.id.act_book_search_history_list)
    ListView historyList;

    BookSearchHistoryListAdapter historyAdapter;


    /**
     * Lives in the history footer. Its clickable flag is set back to true each time a history load
     * finishes.
     */
    LinearLayout clearHistoryLayout;

    /**
     * Pull-to-refresh list shared by keyword results (searchMode 1) and the book-page fallback
     * (searchMode 2). It has one header view from addResultHeader, so adapter indexes are offset
     * by its header count.
     */
    @InjectView(R.id.act_book_search_result_list)
    PullToRefreshListView resultList;

    /**
     * Holds mixed rows: books with an ItemTag and the read-button listener, dividers, headers,
     * author, category, tag, banner, friend-page, related-book and ad rows. Row type decides both
     * click handling and exposure stats.
     */
    NewBookListSearchAdapter resultAdapter;

    /**
     * Key of the current search. It is set by the history, suggestion, hot-word and search-icon
     * paths right before doSearch, and buildPageParams adds it as "keyword" to every stat record.
     * It starts as an empty string, so buildSearchSource can call equals on it before any search.
     */
    private String searchKey = "";

    /**
     * Hot-word tab: -1 hot, 1 man, 2 woman, as read by currentTabName and updateTabColors. After
     * each successful word load it is replaced by the task's getTabType(), not by the requested
     * cateId.
     */
    private int tabType = -1;

    /**
     * Receives the overlapping avatar images built by showFriendIcons; it is emptied before each
     * rebuild.
     */
    RelativeLayout friendIconLayout;

    TextView friendDescText;

    /**
     * Shown together with friendRootLayout only when the fallback page has a friend page with a
     * positive count.
     */
    TextView resultDivider;

    LinearLayout friendRootLayout;

    /**
     * The no-result image and resultMessage are made visible only by the first fallback book page.
     * buildSearchSource reads resultMessage's visibility to tell fallback books from keyword
     * results.
     */
    ImageView resultImage;

    TextView resultMessage;

    /**
     * Made unfocusable when the screen is opened from BookCityFragmentNew, so requestFocus lands
     * on the edit box instead of the root.
     */
    @InjectView(R.id.layout_actionbar_search_root_layout)
    LinearLayout searchRootLayout;

    @InjectView(R.id.layout_actionbar_search_txt_new)
    EditText searchEdit;

    /**
     * Visible only while the box has text; the text watcher switches it, and the delete click
     * hides it after clearing the text.
     */
    @InjectView(R.id.layout_actionbar_delete_search_img_new)
    ImageView deleteImage;

    @InjectView(R.id.act_book_search_back_new)
    ImageView backImage;

    @InjectView(R.id.layout_actionbar_search_iv)
    ImageView searchIcon;

    /**
     * Holds the keys of the last history load that returned at least one key; an empty load leaves
     * the previous value.
     */
    List<String> historyKeys = null;

    /**
     * 搜索历史标题
     */
    TextView historyTitle;

    /**
     * 热门搜索容器
     */
    ScrollbarGridView hotKeyGrid;

    /**
     * 换一换
     */
    View changeKeywordView;

    /**
     * 搜索框提示语
     */
    private final String searchHint = "搜索书架、书城、书友的私人书库";

    /**
     * Listens to every edit, including setText calls made by this class. In onCreate,
     * setText(keyWords) passes through here and opens the suggestion view just before doSearch
     * hides it again.
     */
    TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box only hides the delete icon and returns, so rows already in the
            // suggestion adapter stay until the next non-empty edit or the delete click.
            String cstr = searchEdit.getText().toString();
            // inputKeyword is static, so getCurrentKeyword and getKeywordParams see the last typed
            // text, even an empty one, and the value outlives this instance.
            inputKeyword = cstr;
            if (StringUtil.isEmpty(cstr)) {
                if (deleteImage.getVisibility() == View.VISIBLE)
                    deleteImage.setVisibility(View.GONE);
                return;
            } else if (deleteImage.getVisibility() == View.GONE)
                deleteImage.setVisibility(View.VISIBLE);
            // 显示联想页面
            showLenovo();
            // Resetting the stat window lets statVisibleItems count the new rows, even when the
            // visible range is the same as for the old rows.
            lenovoStartIndex = -1;
            lenovoEndIndex = -1;
            // Old suggestions are removed before searchBooks adds rows for the new text; otherwise
            // rows for different keys would mix.
            if (lenovoAdapter.getItems() != null) {
                lenovoAdapter.clearItems();
                lenovoAdapter.notifyDataSetChanged();
            }
            // 启动模糊搜索，先搜索本地书架的书，然后触发服务器联想
            searchBooks(BookSearchActivity.this, cstr);
        }
    };

    private TextView hotTab;

    private TextView womanTab;

    private TextView manTab;

    /**
     * Each child is expected to be a RelativeLayout whose children 0, 1 and 2 are the cover, rank
     * and title views; fillCommendBooks casts by those positions.
     */
    private LinearLayout commendBookParent;

    private BookSearchHotKeyAdapter hotKeyAdapter;

    /**
     * Normal (unranked) words of the current tab. It refills hotWordQueue when the queue runs dry,
     * and buildSearchSource uses it to tell whether searchKey came from a hot word.
     */
    ArrayList<HotWord> hotWords = new ArrayList<HotWord>();

    /**
     * 随机热词队列
     */
    LinkedBlockingQueue<HotWord> hotWordQueue = new LinkedBlockingQueue<HotWord>();

    /**
     * 换一换后当前显示的随机热词集合列表
     */
    List<HotWord> shownHotWords = null;

    private View historyFooter;

    /**
     * Keys are the word texts. A word is reported as viewed once per activity instance, across tab
     * switches and rotations, because this map is not cleared in this class.
     */
    private Map<String, String> hotWordPvMap = new HashMap<String, String>();

    /**
     * 加载热词标识变量
     */
    private boolean loadingHotWords;

    /**
     * 加载搜索结果方法标识变量
     */
    private boolean loadingResult = false;

    /**
     * Incremented for each loadSearchResult call. Each task keeps its own id, and a task whose id
     * no longer equals this field drops its rows and skips its onFinally work. For example, search
     * "a" gets id 1 and search "b" gets id 2 before the first returns; task 1 then sees 1 != 2 and
     * returns, and loadingResult is cleared by task 2.
     */
    private int resultRequestId = 0;

    /**
     * 加载书城数据标志
     */
    private boolean loadingBookPage;


    /**
     * Taken from getFriendInfo() of a first result page. It drives the friend row among the
     * keyword results and the friend header on the fallback page.
     */
    private UserPage friendPage;

    /**
     * 搜索历史列表可见区域的结束位置
     */
    private int historyVisibleEnd = -1;

    /**
     * 搜索结果列表可见区域的结束位置
     */
    private int resultVisibleEnd = -1;


    /**
     * Static, so it is shared by every instance and read by getCurrentKeyword from other classes.
     */
    private static String inputKeyword;

    /**
     * The last models delivered by the ad callback. buildAdParams prefers clickModel's id for
     * click records and presentModel's id for view records.
     */
    ClickModel clickModel = null;

    PresentModel presentModel = null;

    /**
     * 书籍阅读按钮点击监听
     */
    private ItemActionListener itemActionListener = new ItemActionListener() {
        // Read-button handler for book rows. It records the click, picks a stat source and routes
        // through LandTypeRouter with land type 30 and the book id as the single parameter,
        // showing a progress dialog while the router loads.
        @Override
        public void onItemAction(ItemHolder itemHolder, View v, int... params) {
            if (itemHolder.getData() instanceof Book) {
                // searchMode 1 means keyword results and anything else means fallback books, so
                // the same button is reported under two target names.
                String cstateAction = searchMode == 1 ? "阅读_button" : "猜你喜欢_阅读_button";// 为了区分阅读按钮和点击item
                AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_jie_guo.name(), cstateAction, ((Book) itemHolder.getData()).buildParamsMap(), getKeywordParams()));
                StatEvent cstatEvent = null;
                boolean isDGFront = false;
                // Rows inserted from a banner carry an ItemTag with the recommend flag set; only
                // those get source "086" with the title, and all others go through
                // buildSearchSource.
                if (itemHolder.getTag() instanceof ItemTag) {
                    ItemTag t = (ItemTag) itemHolder.getTag();
                    if (t.isRecommend()) {
                        isDGFront = true;
                    }
                }
                cstatEvent = isDGFront ? StatEvent.createTitleMap("086", ((Book) itemHolder.getData()).getTitle()) : buildSearchSource();
                LandInfo landInfo = new LandInfo();
                landInfo.setLandType(30);
                landInfo.setParamCount(1);
                landInfo.setSf(cstatEvent);
                landInfo.setParam1(((Book) itemHolder.getData()).getId());
                // The listener's three callbacks tie the router's loading state to this activity's
                // progress dialog and show errors as a toast.
                LandTypeRouter.dispatchLandWithListener(BookSearchActivity.this, landInfo, new LandTypeRouter.LoadingListener() {
                    @Override
                    public void showLoading() {
                        showProgressDialog("正在加载...");
                    }

                    @Override
                    public void showError(String msg) {
                        ToastUtil.show(BookSearchActivity.this, msg);
                    }

                    @Override
                    public void hideLoading() {
                        closeProgressDialog();
                    }
                });
            }
        }
    };

    /**
     * 刚进入加载书城默认页数
     */
    private int bookPage = 1;

    /**
     * 书城首屏书籍数
     */
    private int bookPageShowCount = 6;

    /**
     * 书城数据是否已加载完
     */
    private boolean bookPageEnd;

    /**
     * 搜索联想列表可见区域的结束位置
     */
    private int lenovoVisibleEnd = -1;

    /**
     * 搜索结果列表已统计区域的起始位置
     */
    private int resultStartIndex = -1;

    /**
     * 搜索结果列表已统计区域的结束位置
     */
    private int resultEndIndex = -1;

    /**
     * 监听搜索历史和搜索联想列表的滚动位置
     */
    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        // The visible end is exclusive, so the last visible index passed on is end - 1. Example:
        // firstVisibleItem 3 and visibleItemCount 5 give an end of 8, so items 3 to 7 are checked.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view == historyList) {
                historyVisibleEnd = firstVisibleItem + visibleItemCount;
                statVisibleItems(view, firstVisibleItem, historyVisibleEnd - 1);
            } else if (view == lenovoList) {
                lenovoVisibleEnd = firstVisibleItem + visibleItemCount;
                statVisibleItems(view, firstVisibleItem, lenovoVisibleEnd - 1);
            }
        }
    };

    /**
     * 监听搜索结果页面滚动位置
     */
    private ScrollListener resultScrollListener = new ScrollListener() {

        @Override
        public void onScrollStateChanged(ViewGroup viewGroup, int scrollState) {
        }

        // The third argument is used as the visible item count: first plus it gives the exclusive
        // end, in the same way as for the other lists.
        @Override
        public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int firstVisibleItemCopy, int totalItemCount) {
            resultVisibleEnd = firstVisibleItem + firstVisibleItemCopy;
            statVisibleItems(resultList, firstVisibleItem, resultVisibleEnd - 1);
        }
    };

    /**
     * Keyed by history keyword and not cleared in this class, so each history entry is reported
     * once per instance.
     */
    private Map<String, String> historyPvMap = new HashMap<String, String>();

    /**
     * Cleared only when the suggestion list goes from hidden to visible in showLenovo, so repeated
     * keystrokes do not report the same row twice.
     */
    private Map<String, String> lenovoPvMap = new HashMap<String, String>();

    /**
     * Cleared when the result list goes from hidden to visible in loadSearchResult's onFinally.
     * Later pages and refreshes keep the map, so rows seen before are not reported again.
     */
    private Map<String, String> resultPvMap = new HashMap<String, String>();

    /**
     * 搜索框默认词
     */
    private List<BookBrief> defaultWords;

    /**
     * Maps a default word's title to its brief. onSearchClick uses it to open book details when
     * the box is empty and its hint is a default word. It is filled only once, on the first
     * successful load.
     */
    private Map<String, BookBrief> defaultWordMap = new HashMap<String, BookBrief>();

    /**
     * 当前已加载的搜索结果页数
     */
    int resultPage = 1;


    /**
     * Set from isEnd() of the last accepted result page; onBottomRefresh stops asking for more
     * keyword pages once it is true.
     */
    private boolean resultPageEnd = false;
    /**
     * 0 when the first page had no books and 1 when it did; the result-page view record reports it
     * as "无结果" or "有结果".
     */
    private int resultStatus = 0;

    /**
     * Shared scratch map, cleared and refilled right before each use. buildPageParams adds
     * search_source and keyword to it as well, so it must not be relied on across calls.
     */
    private Map<String, String> statParams = new HashMap<String, String>();

    /**
     * 已插入的广告个数
     */
    private int adCount = 0;

    /**
     * 广告序号，key为广告对象的hashCode
     */
    private SparseIntArray adNumbers = new SparseIntArray(50);

    /**
     * 已添加的书籍个数
     */
    private int bookCount = 0;

    /**
     * Intent extra key for the entry source. Its value is added as "search_source" to stat records
     * and page parameters.
     */
    private static String Search_Source = "where_from";

    /**
     * 当前搜索结果状态（1：关键字搜索 2：书城推荐）
     */
    private int searchMode = 0;

    /**
     * Each view has its own token: PageStat.onResume when a view appears and PageStat.onPause with
     * its page key when it leaves, here, in hideForSearch, showDefaultView, showLenovo and the
     * lifecycle methods.
     */
    private Object searchPageToken = new Object();

    private Object lenovoPageToken = new Object();

    private Object resultPageToken = new Object();


    /**
     * Static and volatile so that getAdRunnable can hand it to other classes. It holds the
     * runnable of the most recently created instance, and onDestroy clears it only if it is still
     * this instance's runnable.
     */
    private static volatile ADRunnable adRunnable;

    private ADRunnable ownAdRunnable;

    // 其他界面进入搜索页的Intent
    public static Intent createIntent(Context context, String where_from) {
        // Every factory sets action "ACTION_NORMAL". doSearch loads results only for that action,
        // so an intent built without it would store history but show no results.
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra(Search_Source, where_from);
        intent.setAction("ACTION_NORMAL");
        return intent;
    }

    public static Intent createIntentSimple(Context context) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.setAction("ACTION_NORMAL");
        return intent;
    }

    public static Intent createIntentFromClass(Context context, Class fromClass, String where_from) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        // Read in onCreate: only BookCityFragmentNew's class name triggers focusing the box and
        // showing the keyboard.
        intent.putExtra("from_cls", fromClass.getName());
        intent.putExtra(Search_Source, where_from);
        intent.setAction("ACTION_NORMAL");
        return intent;
    }

    public static Intent createIntentForBookShelf(Context context, boolean isBookShelf, String where_from) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra("isBookShelf", isBookShelf);
        intent.putExtra(Search_Source, where_from);
        intent.setAction("ACTION_NORMAL");
        return intent;
    }

    public static Intent createIntentWithKeyWords(Context context, String keyWors) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        // onCreate runs a search with this key at once, through doSearch(false), so the debug
        // command is not checked.
        intent.putExtra("keyWords", keyWors);
        intent.setAction("ACTION_NORMAL");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records one view of the search page itself and one view for the "找书神器_item" target as
        // the screen opens.
        AdStatHelper.addToDB(this.buildPageParams(StatAction.view, PageKey.shou_suo.name(), PageKey.page_self.name()).addPageHistoryMap(this.getPageHistoryMap()).addPageHistoryMap(this.getPageHistoryMap()));
        AdStatHelper.addToDB(this.buildPageParams(StatAction.view, PageKey.shou_suo.name(), "找书神器_item", null, null));
        ThemeManager.getInstance().register(ThemeManager.keyOf((Object) this), searchBar);
        searchEdit.setHint(searchHint);
        backImage.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnFocusChangeListener(this);
        searchEdit.addTextChangedListener(textWatcher);
        deleteImage.setOnClickListener(this);
        String clsName = getIntent().getStringExtra("from_cls");

        // 从书城进入时输入框获取焦点并弹出键盘
        if (StringUtil.isNotEmpty(clsName) && clsName.equals(BookCityFragmentNew.class.getName())) {
            // Focusability moves from the root layout to the edit box so requestFocus lands there.
            // The keyboard request is posted 200 ms later instead of being made at once.
            searchRootLayout.setFocusable(false);
            searchRootLayout.setFocusableInTouchMode(false);
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(searchEdit);
                }
            }, 200);
        }

        // Header and footer views are added before setAdapter, which older ListView versions
        // require. The commend header comes first, so it sits above the hot-word header.
        addCommendHeader();
        addHotHeader();
        addHistoryFooter();

        historyAdapter = new BookSearchHistoryListAdapter(this);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);
        historyList.setOnScrollListener(listScrollListener);

        hotKeyAdapter = new BookSearchHotKeyAdapter(this);
        hotKeyGrid.setAdapter(hotKeyAdapter);
        hotKeyGrid.setOnItemClickListener(this);
        // reloadHistory is true here, so the history list loads in this task's onFinally, after
        // the hot words, whether the word load succeeded or not.
        loadHotWords(this, tabType, false, true);

        lenovoList.setOnItemClickListener(this);

        lenovoAdapter = new BookSearchLenovoListAdapter(this);
        lenovoList.setAdapter(lenovoAdapter);

        lenovoList.setOnScrollListener(listScrollListener);

        // The result header is likewise added before resultList gets its adapter.
        addResultHeader();
        resultList.setOnRefreshListener(this);
        resultList.setOnItemClickListener(this);

        resultAdapter = new NewBookListSearchAdapter(this);
        resultList.setAdapter(resultAdapter);

        // This list takes a list of scroll listeners; resultScrollListener feeds statVisibleItems
        // for result exposures.
        ArrayList<ScrollListener> ssl = new ArrayList<ScrollListener>();
        ssl.add(resultScrollListener);
        resultList.setOnScrollStateChangedListenerList(ssl);

        String keyWords = getIntent().getStringExtra("keyWords");
        if (StringUtil.isNotEmpty(keyWords)) {
            searchKey = keyWords;
            this.searchEdit.setText(keyWords);
            // false skips the debug-command check for keys passed in by an intent.
            doSearch(false);
        }
        if (StatUtil.isRippleEnabled()) {
            setBackClickRipple(backImage);
        }
        // Started after the views are set up, so the ad runnable exists before the first result
        // page calls reportAd.
        initAd();
    }

    private void addCommendHeader() {
        View headView = LayoutInflater.from(this).inflate(R.layout.header_search_history_commend, null);

        hotTab = (TextView) headView.findViewById(R.id.header_search_history_commend_hot);
        hotTab.setOnClickListener(this);

        womanTab = (TextView) headView.findViewById(R.id.header_search_history_commend_woman);
        womanTab.setOnClickListener(this);

        manTab = (TextView) headView.findViewById(R.id.header_search_history_commend_man);
        manTab.setOnClickListener(this);

        commendBookParent = (LinearLayout) headView.findViewById(R.id.header_search_history_commend_book_parent);

        historyList.addHeaderView(headView);
    }

    private void addHotHeader() {
        View headView = LayoutInflater.from(this).inflate(R.layout.header_search_history_hot, null);
        historyTitle = (TextView) headView.findViewById(R.id.act_book_search_history_title_layout);
        hotKeyGrid = (ScrollbarGridView) headView.findViewById(R.id.act_book_search_keyword_parent_layout);
        changeKeywordView = headView.findViewById(R.id.act_book_search_change_new_keyword_tmp);
        changeKeywordView.setOnClickListener(this);
        historyList.addHeaderView(headView);
    }

    private void addHistoryFooter() {
        // Inflated with a null parent (createEmptyParent returns null), so the layout_ attributes
        // of the layout's root are not applied by inflate.
        historyFooter = LayoutInflater.from(this).inflate(R.layout.act_book_search_his_head, createEmptyParent());
        clearHistoryLayout = (LinearLayout) historyFooter.findViewById(R.id.act_book_search_his_head_layout);
        clearHistoryLayout.setOnClickListener(this);
        historyList.addFooterView(historyFooter);
    }

    private void addResultHeader() {
        View resultHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_bk_search_result_header, createEmptyParent());
        resultImage = (ImageView) resultHeaderView.findViewById(R.id.act_book_search_result_img);
        resultMessage = (TextView) resultHeaderView.findViewById(R.id.act_book_search_result_msg);
        friendRootLayout = (LinearLayout) resultHeaderView.findViewById(R.id.item_book_search_friend_root_layout);
        friendRootLayout.setOnClickListener(this);
        resultDivider = (TextView) resultHeaderView.findViewById(R.id.act_book_search_result_divider);
        friendIconLayout = (RelativeLayout) resultHeaderView.findViewById(R.id.item_book_search_friend_icon_layout);
        friendDescText = (TextView) resultHeaderView.findViewById(R.id.item_book_search_friend_num_desc_tv);
        resultList.addHeaderView(resultHeaderView);
    }

    /**
     * 搜索本地书架的书（从BookGroup-全部里面查询）
     *
     * @param context
     * @param key
     */
    private void searchBooks(final Context context, final String key) {

        // Cleared first, so the cached path and the task path both rebuild matches for this key
        // only.
        matchedShelfBooks.clear();

        // Once the shelf has been loaded, matching runs at once on the cached list and the server
        // request follows. Example: 3 matches give the rows book1, divider, "查看全部书架书籍(3)", header.
        if (shelfBooks != null) {
            for (ShelfBook book : shelfBooks) {
                // A case-sensitive substring test on the title; an empty key cannot get here
                // because the watcher returns on empty text.
                if (!book.getBookTitle().contains(key))
                    continue;
                matchedShelfBooks.add(book);
            }

            if (matchedShelfBooks.size() > 0) {
                lenovoAdapter.addItem(matchedShelfBooks.get(0), null);
                if (matchedShelfBooks.size() > 1) {
                    lenovoAdapter.addItem(new DividerItem(), null);
                    String t = String.format("查看全部书架书籍(%d)", matchedShelfBooks.size());
                    lenovoAdapter.addItem(new NamedItem(t), null);
                    lenovoAdapter.addItem(new HeaderItem(), null);
                }
                lenovoAdapter.notifyDataSetChanged();
            }

            // Called after the local rows are added, so server rows are appended below them.
            loadThinkBooks(context, key);

            return;
        }

        // A BookGroup with id -1 is passed to BookListByGroupTask. While this task runs shelfBooks
        // is still null, so each further keystroke starts another shelf load.
        BookGroup all = new BookGroup();
        all.setGroupId(-1);

        new BookListByGroupTask(context, all) {

            @Override
            protected void onSuccess(List<Book> t) throws Exception {
                // Each Book becomes a ShelfBook; a null list stays null and is handled below as
                // "no shelf".
                List<ShelfBook> shelf = null;
                if (t != null) {
                    shelf = new ArrayList<ShelfBook>();
                    for (Book b : t) shelf.add(ShelfBook.of(b));
                }
                handleBooks(shelf);
            }

            protected void handleBooks(List<ShelfBook> books) throws Exception {
                // The parent's onSuccess receives the same books as a new Book list.
                super.onSuccess(books == null ? null : new ArrayList<Book>(books));
                if (books != null) {
                    // The shelf is cached even when the key is out of date, so later keystrokes
                    // match locally.
                    shelfBooks = books;
                    // If the box text changed since this keystroke, this method returns before
                    // both the local rows and loadThinkBooks; the newer keystroke's own
                    // searchBooks call covers its key.
                    if (!searchEdit.getText().toString().equals(key))
                        return;
                    for (ShelfBook book : books) {
                        if (!book.getBookTitle().contains(key))
                            continue;
                        matchedShelfBooks.add(book);
                    }

                    if (matchedShelfBooks.size() > 0) {
                        lenovoAdapter.addItem(matchedShelfBooks.get(0), null);
                        if (matchedShelfBooks.size() > 1) {
                            lenovoAdapter.addItem(new DividerItem(), null);
                            String t = String.format("查看全部书架书籍(%d)", matchedShelfBooks.size());
                            lenovoAdapter.addItem(new NamedItem(t), null);
                            lenovoAdapter.addItem(new HeaderItem(), null);
                        }
                        lenovoAdapter.notifyDataSetChanged();
                    }
                }

                // Also reached when the shelf list is null, so server suggestions still load
                // without local rows.
                loadThinkBooks(getContext(), key);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // As with no list: shelfBooks stays null and the server suggestions still load.
                loadThinkBooks(getContext(), key);
            }

        }.execute();
    }

    /**
     * 加载联想词数据
     *
     * @param context
     * @param key
     */
    private void loadThinkBooks(Context context, final String key) {
        // With no network, no server request is made and no pending key is stored; only local
        // matches appear.
        if (!NetworkUtil.isAvailable(BookSearchActivity.this)) {
            return;
        }
        // Only one request runs at a time; a key arriving now is saved and tried again in
        // onFinally.
        if (loadingThink) {
            pendingThinkKey = key;
            return;
        }
        loadingThink = true;
        new BookTask(context, key) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleFilter((SearchFilter) t);
            }

            protected void handleFilter(SearchFilter filter) throws Exception {
                super.onSuccess(filter);
                if (filter == null)
                    return;
                // Suggestions for a key the box no longer shows are dropped. onFinally still runs,
                // so a pending key is requested afterwards.
                if (!searchEdit.getText().toString().equals(key))
                    return;
                List<String> books = filter.getBooks();
                // Book names become CommentHeader rows, and tapping one searches that name.
                if (books != null && books.size() > 0) {
                    for (String str : books) {
                        CommentHeader header = new CommentHeader(str);
                        lenovoAdapter.addItem(header, null);
                    }

                }
                List<Tag> authorTags = filter.getAuthors();
                if (authorTags != null && authorTags.size() > 0) {
                    // Each non-empty tag group starts with a divider, and its tags get item type 0
                    // (author), 1 (category) or 2 (label). onItemClick and statVisibleItems both
                    // branch on that type.
                    lenovoAdapter.addItem(new DividerItem(), null);
                    for (Tag tag : authorTags) {
                        tag.setItemType(0);
                        lenovoAdapter.addItem(tag, null);
                    }
                }
                List<Tag> typeTags = filter.getCategory();
                if (typeTags != null && typeTags.size() > 0) {
                    lenovoAdapter.addItem(new DividerItem(), null);
                    for (Tag tag : typeTags) {
                        tag.setItemType(1);
                        lenovoAdapter.addItem(tag, null);
                    }
                }

                List<Tag> labelTags = filter.getTag();
                if (labelTags != null && labelTags.size() > 0) {
                    lenovoAdapter.addItem(new DividerItem(), null);
                    for (Tag tag : labelTags) {
                        tag.setItemType(2);
                        lenovoAdapter.addItem(tag, null);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Notifying here covers success, stale results and failures with one refresh.
                if (lenovoAdapter != null) {
                    lenovoAdapter.notifyDataSetChanged();
                }
                // The gate opens before the pending check, so the follow-up call can run. Example:
                // "ab" arrives while "a" runs and is saved, then "abc" replaces it; when "a" ends,
                // "abc" is requested only if the box still reads "abc".
                loadingThink = false;
                String pending = pendingThinkKey;
                pendingThinkKey = null;
                if (pending != null && pending.equals(searchEdit.getText().toString())) {
                    loadThinkBooks(BookSearchActivity.this, pending);
                }
            }
        }.execute();
    }

    /**
     * 输入字符，显示联想列表
     */
    private void showLenovo() {
        // The search token is paused and the suggestion token resumed on each keystroke, whatever
        // view was showing before.
        PageStat.onResume(lenovoPageToken);
        PageStat.onPause(searchPageToken, PageStat.get_act_sr(PageKey.shou_suo.name(), getCurPageParams()));
        hotKeyLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        // The stat window and exposure map are reset, and one suggestion PV is recorded, only when
        // the list was hidden; keystrokes while it is visible add no PV.
        if (lenovoList.getVisibility() != View.VISIBLE) {
            lenovoStartIndex = -1;
            lenovoEndIndex = -1;
            lenovoVisibleEnd = -1;
            lenovoPvMap.clear();
            StatUtil.onEvent("Search_Think_PV", inputKeyword);
            AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_lian_xiang.name(), PageKey.page_self.name(), null, getKeywordParams()).addPageHistoryMap(this.getPageHistoryMap()));
        }
        lenovoList.setVisibility(View.VISIBLE);
    }

    /**
     * 代理实现在键盘上点击搜索按钮功能 {@inheritDoc}
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action is routed through the search icon, so the network check and
        // onSearchClick apply; true is returned for every action, consuming it.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchIcon.performClick();
        }
        return true;
    }

    /**
     * 加载本地“搜索历史”
     */
    private void loadHistory() {
        // Reloads the stored history keys into historyAdapter and updates the title and footer
        // visibility to match.
        new LoadSearchHistoryTask(this) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleHistory((List<String>) t);
            }

            protected void handleHistory(List<String> keys) throws Exception {
                super.onSuccess(keys);
                boolean cleard = false;
                // Old rows are cleared first. When the new list is empty, the adapter is notified
                // only if something was removed.
                if (historyAdapter.getCount() > 0) {
                    historyAdapter.clearItems();
                    cleard = true;
                }

                if (keys == null || keys.size() == 0) {
                    if (cleard)
                        historyAdapter.notifyDataSetChanged();
                    return;
                }

                for (String str : keys) {
                    historyAdapter.addItem(new CommentHeader(str), null);
                }

                historyKeys = keys;
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The clear row is made clickable again after each load, whether it succeeded or
                // not.
                if (!clearHistoryLayout.isClickable())
                    clearHistoryLayout.setClickable(true);
                // The history title and clear footer are hidden together when there are no rows
                // and shown together otherwise.
                if (historyAdapter.getCount() < 1) {
                    historyTitle.setVisibility(View.GONE);
                    historyFooter.setVisibility(View.GONE);
                } else {
                    historyFooter.setVisibility(View.VISIBLE);
                    historyTitle.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * 列表项单击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // History, suggestion book-name and hot-word clicks set searchKey and fall through to
        // doSearch at the end; the other branches return early.
        if (parent == historyList) {
            // 模拟搜索
            position -= historyList.getHeaderViewsCount();
            if (position < 0 || position >= historyAdapter.getCount())
                return;
            searchKey = historyAdapter.getItem(position).getData().getStr();
            statParams.clear();
            statParams.put("keyword", searchKey);
            AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo.name(), "搜索历史_item", statParams, null));
        } else if (parent == lenovoList) {
            // No header offset is needed here because the suggestion list has no header views.
            final Object obj = lenovoAdapter.getItemHolder(position).getData();
            // Spacers, dividers and single shelf books do nothing when tapped.
            if (obj instanceof HeaderItem || obj instanceof DividerItem || obj instanceof ShelfBook) {
                return;
            }
            // 查看全部书架图书
            if (obj instanceof NamedItem) {
                // The "view all" row is removed, then the divider above it, and matches 2..n are
                // inserted where the divider was. Example: with [book1, divider, named, header]
                // and a click at 2, the list becomes [book1, header], then book2 goes in at 1 and
                // book3 at 2, giving [book1, book2, book3, header].
                lenovoAdapter.removeItem(position);
                lenovoAdapter.removeItem(position - 1);
                for (int i = 1; i < matchedShelfBooks.size(); i++) {
                    lenovoAdapter.insertItem(position - 1, matchedShelfBooks.get(i), null);
                    position++;
                }
                // The stat window is reset so the newly inserted shelf rows are checked for
                // exposure.
                lenovoStartIndex = -1;
                lenovoEndIndex = -1;
                lenovoVisibleEnd = -1;
                lenovoAdapter.notifyDataSetChanged();
                AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_lian_xiang.name(), "全部书架_button", null, getKeywordParams()));
                return;
            }
            if (obj instanceof Tag) {
                Tag tag = (Tag) obj;
                ChannelItem3 channelItem = new ChannelItem3();
                // Type 0 opens the author's page, type 1 the category, and type 2 the tag's parent
                // category filtered by the tag id; other types only end the method.
                if (tag.getItemType() == 0) {
                    //跳转到作者主页
                    StatUtil.onEvent("Search_Think_Author_Click", tag.getName());
                    AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_lian_xiang.name(), "作者_item", tag.buildUploadParams(), getKeywordParams()));
                    Intent intent = AuthorHomePageActivity.buildIntent(this, tag.getName());
                    SupperActivity.putSfToIntent(StatEvent.create("087"), intent);
                    startActivity(intent);
                } else if (tag.getItemType() == 1) {
                    //跳转到分类中
                    StatUtil.onEvent("Search_Think_Type_Click", tag.getName());
                    AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_lian_xiang.name(), "分类_item", tag.buildUploadParams(), getKeywordParams()));

                    channelItem.setId(tag.getId());
                    channelItem.setName(tag.getName());
                    Intent intent = ClassifyDetailsActivity.buildIntent(this, channelItem);
                    SupperActivity.putSfToIntent(StatEvent.createTitleMap("84", tag.getName()), intent);
                    startActivity(intent);
                } else if (tag.getItemType() == 2) {
                    //跳转到标签中
                    StatUtil.onEvent("Search_Think_Label_Click", tag.getName());
                    AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_lian_xiang.name(), "标签_item", tag.buildUploadParams(), getKeywordParams()));
                    // A label tag opens the category from tag.getCategory(), so that category must
                    // be present for type 2 tags.
                    channelItem.setId(tag.getCategory().getId());
                    channelItem.setName(tag.getCategory().getName());
                    Intent intent = ClassifyDetailsActivity.buildIntent(this, channelItem, tag.getId());
                    SupperActivity.putSfToIntent(StatEvent.createTitleMap("85", tag.getName()), intent);
                    startActivity(intent);
                }
                return;
            }
            if (obj instanceof CommentHeader) {
                CommentHeader header = ((CommentHeader) obj);
                Map<String, String> p = new HashMap<String, String>();
                p.put("book_name", header.getStr());
                StatUtil.onEvent("Search_Think_Book_Click", header.getStr());
                AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_lian_xiang.name(), "书籍_item", p, getKeywordParams()));
                // The suggested book name becomes the key and is searched by doSearch below.
                searchKey = header.getStr();
            }
        } else if (parent == hotKeyGrid) {
            if (shownHotWords == null || shownHotWords.size() == 0) {
                return;
            }
            // The grid's positions follow shownHotWords, which refreshHotWords fills in the same
            // order as the adapter.
            HotWord word = shownHotWords.get(position);
            AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo.name(), "搜索热词_item", word.getUploadParams(), null));
            StatUtil.onEvent("Search_Hot_Word", word.getWords());
            // Words with a land model navigate through LandTypeRouter instead of searching, with
            // tab name and page parameters attached.
            if (word.getLandModel() != null) {
                LandInfo landModel = word.getLandModel();
                landModel.setTempIntentData(buildLandParams());
                landModel.setSf(StatEvent.createTitleMap("014", currentTabName()));
                LandTypeRouter.dispatchLand(BookSearchActivity.this, landModel);
                return;
            }
            searchKey = word.getWords();
        } else if (parent == resultList) {
            try {
                // The result list's header view is subtracted before the adapter index is read.
                position -= resultList.getHeaderViewsCount();
                ItemHolder holder = resultAdapter.getItemHolder(position);
                Object objData = holder.getData();
                // Layout rows such as spacers, dividers, category blocks and related-book lists
                // handle their own taps or do nothing here.
                if (objData instanceof HeaderItem
                        || objData instanceof DividerItem
                        || objData instanceof CategoryBooks
                        || objData instanceof BookItemList) {
                    return;
                }
                if (objData instanceof Book) {
                    Book book = (Book) objData;
                    final String bookId = book.getId();
                    final String bookTitle = book.getTitle();
                    String local_key = bookTitle;
                    // A View event is reported for every book click, and Search_click as well when
                    // the row's data source is 2.
                    EventReporter.report(bookId, EventType.View, book.getRequestId());
                    if (holder.getTag() instanceof ItemTag) {
                        if (((ItemTag) holder.getTag()).getDataSource() == 2) {
                            EventReporter.report(bookId, EventType.Search_click, book.getRequestId());
                        }
                        // Any row carrying an ItemTag, recommended or not, is reported with a
                        // "dg_" prefix.
                        local_key = "dg_" + bookTitle;
                    }
                    String cstateAction = searchMode == 1 ? "书籍_item" : "猜你喜欢_item";// 为了区分阅读按钮和点击item
                    String cstateEvent = "Search_Result_Book_Read";
                    boolean isDGFront = false;
                    if (holder.getTag() instanceof ItemTag) {
                        ItemTag t = (ItemTag) holder.getTag();
                        if (t.isRecommend()) {
                            isDGFront = true;
                        }
                    }
                    // Rows inserted from a banner carry the recommend flag and get their own
                    // target and event names.
                    if (isDGFront) {
                        cstateAction = "推荐书_item";
                        cstateEvent = "Search_Result_Rec_Click";
                    }
                    AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_jie_guo.name(), cstateAction, book.buildParamsMap(), getKeywordParams()));
                    StatUtil.onEvent(cstateEvent, book.getTitle());
                    StatUtil.onEvent("Search_Result_Clicked", local_key);
                    Intent intent = BookDetailsActivity.buildBookIntent(this, bookId, bookTitle, this.getClass().getSimpleName());
                    // A source is attached only when searchKey is non-empty; recommended rows use
                    // "086" with the title, and others use buildSearchSource.
                    if (StringUtil.isNotEmpty(searchKey)) {
                        if (isDGFront) {
                            putSfToIntent(StatEvent.createTitleMap("086", book.getTitle()), intent);
                        } else {
                            putSfToIntent(buildSearchSource(), intent);
                        }
                    }
                    startActivityForResult(intent, 1111);
                } else if (objData instanceof AuthorInfo) {
                    AuthorInfo authorInfo = (AuthorInfo) objData;
                    StatUtil.onEvent("Search_Result_Author_Click", authorInfo.getAuthor());
                    statParams.clear();
                    statParams.put("title", authorInfo.getAuthor());
                    AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_jie_guo.name(), "作者_item", statParams, getKeywordParams()));
                    Intent intent = AuthorHomePageActivity.buildIntent(this, authorInfo.getAuthor());
                    SupperActivity.putSfToIntent(StatEvent.create("087"), intent);
                    startActivity(intent);
                } else if (objData instanceof SearchBanner) {// 处理BANNER点击事件
                    SearchBanner banner = (SearchBanner) objData;
                    StatUtil.onEvent("Search_Result_Banner_Click", inputKeyword);
                    String cstate = banner.getType() == 1 ? "推荐banner_item" : "推荐新媒体_item";
                    AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_jie_guo.name(), cstate, banner.buildUploadParams(), getKeywordParams()));
                    LandInfo mLandInfo = banner.getLand();
                    if (mLandInfo != null) {
                        mLandInfo.setSf(StatEvent.createTitleMap("086", banner.getType() + ":" + banner.getDesc()));
                        mLandInfo.setTempIntentData(buildLandParams());
                        LandTypeRouter.dispatchLand(BookSearchActivity.this, mLandInfo);
                    }
                } else if (objData instanceof UserPage) {
                    //书友页面
                    AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_jie_guo.name(), "匹配上传书_item", null, getKeywordParams()));
                    Intent intent = BookFriendRecommendListActivity.createIntent(this, searchKey);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }
        // Reached only after the history, suggestion-book or hot-word branches have set searchKey.
        doSearch();
    }

    /**
     * Extra data for landing targets: the search page name, the page history from this intent and
     * the current page parameters as JSON.
     */
    private Map<String, String> buildLandParams() {
        Map<String, String> paramsFromAction = new HashMap<>();
        paramsFromAction.put("_s_from_m_address_e_", PageKey.shou_suo.name());
        String fromPage = SupperActivity.getPageHistory_append_to_str(this.getIntent(), null);
        paramsFromAction.put("KEY_FROM_PAGE_HISTORY", fromPage);
        Map<String, Object> params = this.getCurPageParams();
        if (params != null) {
            String urlParams = GsonUtil.getGson().toJson(params);
            paramsFromAction.put("KEY_FROM_URL_PARAMS", urlParams);
        }
        return paramsFromAction;
    }



    /**
     * Built from the typed text, not from searchKey; null when nothing has been typed.
     * buildPageParams later overwrites the "keyword" entry with searchKey when that is non-empty.
     */
    public Map<String, String> getKeywordParams() {
        if (StringUtil.isEmpty(inputKeyword))
            return null;
        Map<String, String> reApMap = new HashMap<>();
        reApMap.put("keyword", inputKeyword);
        return reApMap;
    }

    /**
     * Example: when searchKey equals a hot word of the current tab, the source is "014" with the
     * tab name; otherwise it is "015" when the fallback message is visible, else "013" with the
     * key.
     */
    private StatEvent buildSearchSource() {
        StatEvent sf = null;
        boolean isHotWord = false;
        for (HotWord word : hotWords) {
            if (word != null && searchKey.equals(word.getWords())) {
                isHotWord = true;
                break;
            }
        }
        if (isHotWord) {
            sf = StatEvent.createTitleMap("014", currentTabName());
        } else {
            if (resultMessage != null && resultMessage.getVisibility() == View.VISIBLE) {
                sf = StatEvent.createTitleMap("015", searchKey);
            } else {
                sf = StatEvent.createTitleMap("013", searchKey);
            }
        }
        return sf;
    }

    /**
     * 执行搜索动作
     */
    private void doSearch() {
        doSearch(true);
    }

    private void doSearch(boolean acceptDebugCommand) {
        // A click that reaches here with an empty key only shows a toast.
        if (StringUtil.isEmpty(searchKey)) {
            ToastUtil.show(this, "searchKey is null");
            return;
        }
        // 调试口令：切换 https / http
        if (acceptDebugCommand && searchKey.equalsIgnoreCase("apptest:xdf666")) {
            // A key equal to this command, ignoring case, switches UserManager between https and
            // http and runs no search.
            UserManager.setUseHttps(!UserManager.isUseHttps());
            ToastUtil.show(this, UserManager.isUseHttps() ? "https" : "http");
            return;
        }
        StatUtil.onEvent("Search_Keyword", searchKey);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the results load so it does not cover the list.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        // The key is stored before the results load, and loadHistory then refreshes the hidden
        // history list to include it.
        LoadSearchHistoryTask.addSearchHistory(searchKey);

        // Only intents with "ACTION_NORMAL" go on to switch views and load results.
        if ("ACTION_NORMAL".equals(getIntent().getAction())) {
            this.hideForSearch();
            loadSearchResult(searchKey, 1, true);
            loadHistory();
        }

    }

    /**
     * 执行搜索后的隐藏&显示操作
     */
    private void hideForSearch() {
        // Whichever of the default and suggestion views was showing is paused. The result list
        // stays hidden until loadSearchResult or loadBookPage finishes and shows it.
        if (hotKeyLayout.getVisibility() == View.VISIBLE) {
            PageStat.onPause(searchPageToken, PageStat.get_act_sr(PageKey.shou_suo.name(), getCurPageParams()));
        } else if (lenovoList.getVisibility() == View.VISIBLE) {
            PageStat.onPause(lenovoPageToken, PageStat.get_act_sr(PageKey.shou_suo_lian_xiang.name(), getCurPageParams()));
        }
        hotKeyLayout.setVisibility(View.GONE);
        lenovoList.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        resultMessage.setVisibility(View.GONE);
        friendRootLayout.setVisibility(View.GONE);
        PageStat.onResume(resultPageToken);
    }


    /**
     * 单击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches clicks from the action bar, the history footer, the hot-word tabs and the
        // friend row in the result header.
        if (v == changeKeywordView) {// 换一换
            refreshHotWords();
            StatUtil.onEvent(this, "Search_Change");
        } else if (v == searchIcon) {// 搜索动作，点击搜索小图标触发
            // With no network the search is not started, and a toast explains why.
            if (!NetworkUtil.isAvailable(this)) {
                ToastUtil.show(this, "亲，木有网络，请检测网络连接！");
                return;
            }
            this.onSearchClick();
        } else if (v == this.clearHistoryLayout) {// 清空搜索历史
            if (historyAdapter != null && historyAdapter.getCount() != 0) {
                // History is deleted only after the user confirms; cancelling leaves everything as
                // it is.
                SupperActivity.showChoiceDialog(this, "清除提示", "是否清除本地搜索记录?", null, new ChoiceClickListener.ChoiceDialogListener() {

                    @Override
                    public void onOK(Bundle extraParam) {
                        LoadSearchHistoryTask.clearSearchHistory();
                        if (historyAdapter != null) {
                            historyAdapter.clearItems();
                            historyAdapter.notifyDataSetChanged();
                            historyTitle.setVisibility(View.GONE);
                            historyFooter.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancel(Bundle extraParam) {
                    }
                });
            } else {
                ToastUtil.show(this, "暂无可操作数据!");
            }
        } else if (v == backImage) {// actionbar返回按钮
            // Screens opened with "isH5" always finish on back; others first return from the
            // result or suggestion view to the default view.
            if (!getIntent().getBooleanExtra("isH5", false)) {
                if (hotKeyLayout.getVisibility() == View.GONE) {
                    showDefaultView();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else if (v == deleteImage) {
            // setText("") passes through the watcher, which only hides the icon, so the suggestion
            // rows are cleared here as well.
            searchEdit.setText("");
            searchEdit.setHint(searchHint);
            deleteImage.setVisibility(View.GONE);
            lenovoAdapter.clearItems();
            lenovoAdapter.notifyDataSetChanged();
            showDefaultView();
        } else if (v == searchEdit) {// 搜索框点击事件
            // The default word is loaded only while the fixed hint is still showing; after a
            // default word has replaced it, clicks load nothing.
            if (searchEdit.getHint().equals(searchHint)) {
                loadDefaultWords();
            }
        } else if (v == hotTab) {// 热搜按钮
            // Clicking the tab already selected, or any tab while words are loading, does nothing;
            // each tab load shows a dialog and does not reload history.
            if (tabType == -1 || loadingHotWords)
                return;

            AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo.name(), "搜索热词_tab", buildTabParams("热搜"), null));
            StatUtil.onEvent("Search_Tab_Click", "热搜");
            loadHotWords(this, -1, true, false);
        } else if (v == womanTab) {// 女生按钮
            if (tabType == 2 || loadingHotWords)
                return;

            AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo.name(), "搜索热词_tab", buildTabParams("女生"), null));
            StatUtil.onEvent("Search_Tab_Click", "女生");
            loadHotWords(this, 2, true, false);
        } else if (v == manTab) {// 男生按钮
            if (tabType == 1 || loadingHotWords)
                return;

            AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo.name(), "搜索热词_tab", buildTabParams("男生"), null));
            StatUtil.onEvent("Search_Tab_Click", "男生");
            loadHotWords(this, 1, true, false);
        } else if (v == friendRootLayout) {
            Intent intent = BookFriendRecommendListActivity.createIntent(this, searchKey);
            startActivity(intent);
        }
    }

    /**
     * Example: tabType 1 gives "男生", 2 gives "女生", and any other value gives "热搜".
     */
    private String currentTabName() {
        int cState = tabType;
        String cName = "热搜";
        if (cState == 1) {
            cName = "男生";
        } else if (cState == 2) {
            cName = "女生";
        }
        return cName;
    }

    /**
     * 创建点击tab的统计参数
     *
     * @param tabName
     * @return
     */
    private Map<String, Object> buildTabParams(String tabName) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("tabName", tabName);
        return p;
    }

    /**
     * 更新男生、女生、热搜按钮颜色
     */
    private void updateTabColors() {
        // Any tabType other than -1 and 1 highlights the woman tab.
        int colorGrey = Color.parseColor("#797979");
        int colorSelect = Color.parseColor(GlobalConfig.GLOBAL_COLOR_STR);
        if (tabType == -1) {
            hotTab.setTextColor(colorSelect);
            manTab.setTextColor(colorGrey);
            womanTab.setTextColor(colorGrey);
        } else if (tabType == 1) {
            manTab.setTextColor(colorSelect);
            hotTab.setTextColor(colorGrey);
            womanTab.setTextColor(colorGrey);
        } else {
            womanTab.setTextColor(colorSelect);
            hotTab.setTextColor(colorGrey);
            manTab.setTextColor(colorGrey);
        }
    }

    /**
     * 显示默认页面
     */
    private void showDefaultView() {
        // The search token is resumed before the result or suggestion token is paused, and only
        // the view that was visible is paused.
        PageStat.onResume(searchPageToken);
        if (resultList.getVisibility() == View.VISIBLE) {
            PageStat.onPause(resultPageToken, PageStat.get_act_sr(PageKey.shou_suo_jie_guo.name(), getCurPageParams()));
        } else if (lenovoList.getVisibility() == View.VISIBLE) {
            PageStat.onPause(lenovoPageToken, PageStat.get_act_sr(PageKey.shou_suo_lian_xiang.name(), getCurPageParams()));
        }
        hotKeyLayout.setVisibility(View.VISIBLE);
        lenovoList.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        resultMessage.setVisibility(View.GONE);
        friendRootLayout.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        // Clearing the box passes through the watcher, which only hides the delete icon because
        // the text is now empty.
        if (StringUtil.isNotEmpty(searchEdit.getText().toString())) {
            searchEdit.setText("");
        }
    }

    /**
     * 搜索按钮点击事件
     */
    private void onSearchClick() {
        // An empty box falls back to the hint. A default word from defaultWordMap opens that
        // book's details directly, and any other non-empty hint is searched as the key.
        String searchText = null;

        // 获取搜索框文本
        searchText = this.searchEdit.getText().toString();
        if (StringUtil.isEmpty(searchText)) {
            searchText = this.searchEdit.getHint().toString();
            // The fixed hint means no default word has been shown yet, so there is nothing to
            // search.
            if (StringUtil.isEmpty(searchText) || searchText.equals(searchHint)) {
                ToastUtil.show(this, searchHint);
                return;
            }
            if (defaultWords != null && defaultWordMap.size() > 0 && defaultWordMap.containsKey(searchText)) {
                // 默认词直接跳转到书籍详情页面
                BookBrief mBookBrief = defaultWordMap.get(searchText);
                if (mBookBrief != null) {
                    Intent intent = BookDetailsActivity.buildBookIntent(this, mBookBrief.getBookId(), mBookBrief.getTitle(), BookSearchActivity.class.getName());
                    SupperActivity.putSfToIntent(StatEvent.createTitleMap("83", mBookBrief.getTitle()), intent);
                    startActivity(intent);
                    AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo.name(), "搜索框默认词", this.buildDefaultParams(mBookBrief), null));
                    StatUtil.onEvent("Search_Default_Done", mBookBrief.getBookId());
                }
                return;
            }
        }
        searchKey = searchText;
        // 执行搜索
        doSearch();
    }

    /**
     * 加载搜索框默认值提示词
     */
    private void loadDefaultWords() {
        // After the first successful load the words are cached, and each later call only shows
        // another random one.
        if (defaultWords != null) {
            showRandomDefault();
            return;
        }

        new LoadSearchHinitTxtTask(this) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleDefaultWords((BookListResult2) t);
            }

            protected void handleDefaultWords(BookListResult2 x) throws Exception {
                super.onSuccess(x);

                if (x == null || x.getItems() == null || x.getItems().size() < 1) {
                    return;
                }

                defaultWords = x.getItems();

                // The map is filled only while empty, so it keeps the titles of the first loaded
                // list.
                if (defaultWordMap.size() == 0) {
                    for (BookBrief bb : defaultWords) {
                        defaultWordMap.put(bb.getTitle(), bb);
                    }
                }

                showRandomDefault();
            }

        }.execute();
    }

    /**
     * 随机显示一个搜索框默认词并统计
     */
    private void showRandomDefault() {
        if (defaultWords == null || defaultWords.size() == 0)
            return;
        // Math.random() lies in [0, 1), so the index is between 0 and size - 1. Example: size 5
        // and 0.99 give 4.
        int rIndex = (int) (Math.random() * defaultWords.size());
        BookBrief brief = defaultWords.get(rIndex);
        // 搜索框默认词统计
        String keyword = brief.getTitle();
        AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo.name(), "搜索框默认词", this.buildDefaultParams(brief), null));
        StatUtil.onEvent("Search_Default_PV", brief.getBookId());
        // Line breaks are removed and the title is trimmed before it becomes the hint.
        searchEdit.setHint(StringUtil.replaceTrim_R_N(keyword).trim());
    }

    /**
     * 加载热门关键字
     *
     * @param context
     * @param cateId
     */
    private void loadHotWords(final Context context, final int cateId, final boolean showDialog, final boolean reloadHistory) {
        // A second load while one runs is dropped. The flag is cleared in onFinally, whether the
        // load succeeded or not.
        if (loadingHotWords)
            return;
        loadingHotWords = true;
        new LoadHotWordsTask(context, cateId) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleHotWords((List<HotWord>) t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showDialog) {
                    showProgressDialog("加载中...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadingHotWords = false;
                if (showDialog)
                    closeProgressDialog();
                if (reloadHistory) {
                    loadHistory();
                }
            }

            protected void handleHotWords(List<HotWord> t) throws Exception {
                super.onSuccess(t);
                // An empty or null list keeps the old words, tab and colors.
                if (t == null || t.size() == 0)
                    return;
                List<HotWord> normalWords = new ArrayList<HotWord>();
                List<HotWord> bookHotWords = new ArrayList<HotWord>();
                for (int i = 0; i < t.size(); i++) {
                    int indexType = t.get(i).getIndex();
                    // Words with index 1, 2 or 3 fill the ranked recommended-book header; all
                    // others go to the rotating grid.
                    if (indexType == 1 || indexType == 2 || indexType == 3) {
                        bookHotWords.add(t.get(i));
                    } else {
                        normalWords.add(t.get(i));
                    }
                }
                // 热门关键字
                hotWords.clear();
                hotWords.addAll(normalWords);
                // 随机热词队列
                hotWordQueue.clear();
                hotWordQueue.addAll(normalWords);
                // 刷新展示的热词
                refreshHotWords();
                // 推荐书籍热词
                fillCommendBooks(bookHotWords);
                // 按钮的状态
                tabType = getTabType();
                updateTabColors();
            }

        }.execute();
    }

    /**
     * 刷新随机热词（每次最多8条）
     */
    private void refreshHotWords() {
        // Words rotate through the queue, at most 8 per refresh, and a refresh stops when the
        // queue runs dry. Example with 10 words: 8 are shown, then the remaining 2, then the queue
        // refills and 8 are shown again.
        if (hotWords.size() == 0)
            return;
        if (hotKeyAdapter.getCount() != 0) {
            hotKeyAdapter.clearItems();
        }

        shownHotWords = new ArrayList<HotWord>();
        int max = 8;
        int index = 0;
        while (true) {
            if (hotWordQueue.size() == 0) {
                for (HotWord word : hotWords) {
                    hotWordQueue.add(word);
                }
            }
            HotWord word = hotWordQueue.poll();
            // poll returns null only on an empty queue, which the refill above prevents while
            // hotWords has entries.
            if (word == null) {
                break;
            }
            shownHotWords.add(word);
            index++;
            if (index >= max)
                break;
            if (hotWordQueue.size() == 0)
                break;
        }

        // Each word's view is reported only the first time it appears, using hotWordPvMap.
        for (int i = 0; i < shownHotWords.size(); i++) {
            HotWord word = shownHotWords.get(i);
            hotKeyAdapter.addItem(word, null);
            if (!hotWordPvMap.containsKey(word.getWords())) {
                StatUtil.onEvent("Search_Hot_Word_PV", word.getWords());
                AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo.name(), "搜索热词_item", word.getUploadParams(), null));
                hotWordPvMap.put(word.getWords(), "");
            }
        }
        hotKeyAdapter.notifyDataSetChanged();
    }

    /**
     * 填充推荐书籍热词
     *
     * @param bookWords
     */
    private void fillCommendBooks(List<HotWord> bookWords) {
        // The i-th ranked word fills the i-th child layout. Once the words outnumber the children,
        // getChildAt returns null and the catch below ends the filling.
        if (bookWords == null || bookWords.size() == 0)
            return;
        try {
            for (int i = 0; i < bookWords.size(); i++) {
                final HotWord word = bookWords.get(i);
                RelativeLayout layout = (RelativeLayout) commendBookParent.getChildAt(i);
                ImageView cover = (ImageView) layout.getChildAt(0);
                TextView rank = (TextView) layout.getChildAt(1);
                TextView titleView = (TextView) layout.getChildAt(2);
                // The rank label shows the word's index, 1 to 3, with the color from
                // createRankDrawable.
                rank.setText(word.getIndex() + "");
                Drawable rdrawable = createRankDrawable(word.getIndex());
                rank.setBackgroundDrawable(rdrawable);
                titleView.setText(word.getWords());
                ImageLoaderUtil.displayPublicImage(word.getImg(), cover, R.drawable.ic_book_default);
                // Tapping a ranked book behaves like the grid: land if the word has a land model,
                // otherwise search its text.
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo.name(), "搜索热词_item", word.getUploadParams(), null));
                        StatUtil.onEvent("Search_Hot_Word", word.getWords());
                        if (word.getLandModel() != null) {
                            LandInfo landModel = word.getLandModel();
                            landModel.setTempIntentData(buildLandParams());
                            landModel.setSf(StatEvent.createTitleMap("014", currentTabName()));
                            LandTypeRouter.dispatchLand(BookSearchActivity.this, landModel);
                            return;
                        }
                        searchKey = word.getWords();
                        doSearch();
                    }
                });
                if (!hotWordPvMap.containsKey(word.getWords())) {
                    AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo.name(), "搜索热词_item", word.getUploadParams(), null));
                    hotWordPvMap.put(word.getWords(), "");
                    StatUtil.onEvent("Search_Hot_Word_PV", word.getWords());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ranks 1, 2 and 3 each get their own fill color, and any other index gets grey; the corners
     * are rounded by 1 dp.
     */
    private Drawable createRankDrawable(int index) {
        GradientDrawable myGrad = new GradientDrawable();
        int color = Color.parseColor("#cccccc");
        if (index == 1)
            color = Color.parseColor("#e8554d");
        else if (index == 2)
            color = Color.parseColor("#f0841b");
        else if (index == 3)
            color = Color.parseColor("#f0ad39");
        myGrad.setColor(color);
        myGrad.setCornerRadius(DensityUtil.dip2px(BookSearchActivity.this, 1.0F));
        return myGrad;
    }

    /**
     * 热门关键字点击事件
     */
    @Override
    public void onTagClick(View view, int viewIndex) {
        // The tag index is used directly on shownHotWords. The hot-word stat is sent after
        // doSearch, and only for words that are searched.
        if (shownHotWords == null || shownHotWords.size() == 0) {
            return;
        }
        HotWord hotWord = shownHotWords.get(viewIndex);
        if (hotWord.getLandModel() != null) {
            LandInfo landModel = hotWord.getLandModel();
            landModel.setTempIntentData(buildLandParams());
            LandTypeRouter.dispatchLand(BookSearchActivity.this, landModel);
            return;
        }
        searchKey = hotWord.getWords();
        doSearch();
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("Search_Hot_Word", searchKey);
        StatUtil.onEvent(this, "Search_Hot_Word", p);
    }

    /**
     * 加载关键字搜索结果
     *
     * @param key
     * @param page
     * @param showDialog
     */
    private void loadSearchResult(final String key, final int page, final boolean showDialog) {
        // Refresh and next-page calls made while a load is running are dropped. A new search
        // replaces the running load, whose result is then ignored.
        if (loadingResult && !showDialog)
            return;
        // The mode is set when the request starts, so a pull-up during the load already goes to
        // keyword pages.
        searchMode = 1;
        loadingResult = true;
        // This task's id; see resultRequestId for how older tasks are ignored.
        final int requestId = ++resultRequestId;

        new LoadSearchResultTask(this, key, page) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleSearchResult((SearchResultPage) t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showDialog) {
                    showProgressDialog("正在搜索...");
                }
            }

            protected void handleSearchResult(SearchResultPage result) throws Exception {
                super.onSuccess(result);
                // A stale task, a null page or a destroyed adapter leaves the list as it is.
                if (result == null || resultAdapter == null || requestId != resultRequestId)
                    return;
                resultPageEnd = result.isEnd();
                // resultPage takes the page of this task, so the next pull-up asks for this page +
                // 1.
                resultPage = getPageIndex();
                // A first page resets the list, the ad counters and the friend info, so ad
                // numbering starts again for each new search or refresh.
                if (getPageIndex() == 1) {
                    resultAdapter.clearItems();
                    refreshResultList();
                    resetAdState();
                    friendPage = getFriendInfo();
                    if (friendPage != null) {
                        //显示上传图书
                        AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_jie_guo.name(), "匹配上传书_item", null, getKeywordParams()));
                    }
                }

                List<Book> datas = result.getBooks();
                // A first page without books switches to the book-page fallback. An empty later
                // page only stops, with resultPageEnd set from isEnd().
                if (datas == null || datas.size() == 0) {
                    if (getPageIndex() == 1) {
                        resultStatus = 0;
                        loadBookPage(1);
                    }
                    return;
                }

                // The first page's header rows go in this order: friend row and divider, author,
                // category block and spacer, tag block and spacer.
                if (getPageIndex() == 1) {
                    resultStatus = 1;
                    friendRootLayout.setVisibility(View.GONE);
                    resultImage.setVisibility(View.GONE);
                    resultMessage.setVisibility(View.GONE);
                    StatUtil.onEvent("Search_Result_PV", result.getTagDataSource() == 1 ? "sx" : "dg");
                    if (friendPage != null && friendPage.getCount() > 0) {
                        resultAdapter.addItem(friendPage, null);
                        resultAdapter.addItem(new DividerItem(), null);
                    }
                    if (result.getAuthor() != null) {
                        //填充作者页面
                        resultAdapter.addItem(result.getAuthor(), null);
                    }
                    if (result.getCategoryRst() != null && result.getCategoryRst().getCats() != null) {
                        //填充分类页面
                        CategoryRst categoryRst = result.getCategoryRst();
                        CategoryBooks categoryBooks = new CategoryBooks();
                        categoryBooks.setId(categoryRst.getCats().getId());
                        categoryBooks.setName(categoryRst.getCats().getName());
                        categoryBooks.setBooks(categoryRst.getBooks());
                        resultAdapter.addItem(categoryBooks, null);
                        resultAdapter.addItem(new HeaderItem(), null);
                    }
                    if (result.getTagRst() != null) {
                        //填充标签页面
                        resultAdapter.addItem(result.getTagRst(), null);
                        resultAdapter.addItem(new HeaderItem(), null);
                    }
                }
                // The row count before the books is the base that computeInsertPos measures banner
                // positions from.
                int before = resultAdapter.getCount();
                for (int index = 0; index < datas.size(); index++) {
                    // An ad is tried before the first book and after every fifth book, with
                    // bookCount running across pages until the next first page. Example: with 12
                    // books, ads are tried before book 1 and after books 5 and 10.
                    if (bookCount == 0) {
                        BookSearchActivity.this.reportAd("loadKeyWordsSearch()_" + index);
                    }
                    bookCount++;
                    Book book = datas.get(index);
                    resultAdapter.addItem(book, new ItemTag(false, result.getTagDataSource()), itemActionListener);
                    resultAdapter.addItem(new DividerItem(), null);
                    if (bookCount % 5 == 0) {
                        BookSearchActivity.this.reportAd("loadKeyWordsSearch()_" + index);
                    }
                }
                if (getPageIndex() == 1) {
                    if (result.getQueryRst() != null) {
                        SearchBanner banner = result.getQueryRst();
                        int pos = BookSearchActivity.this.computeInsertPos(result, before);
                        // Banner types 1 and 4 become a banner row between spacer rows, with a
                        // leading spacer only when it is not at position 0. Any other type inserts
                        // the banner's book as a recommended row with a divider.
                        if (banner.getType() == 1 || banner.getType() == 4) {
                            if (pos > 0) {
                                resultAdapter.insertItem(pos++, new HeaderItem(), null);
                            }
                            resultAdapter.insertItem(pos, banner, null);
                            resultAdapter.insertItem(pos + 1, new HeaderItem(), null);
                        } else {
                            Book book = banner.getBook();
                            resultAdapter.insertItem(pos, book, new ItemTag(true, result.getTagDataSource()), itemActionListener);
                            resultAdapter.insertItem(pos + 1, new DividerItem(), null);
                        }
                    }
                    // Related books are appended as one list row at the end of the first page
                    // only.
                    if (result.getReleateBooks() != null && result.getReleateBooks().size() > 0) {
                        StatUtil.onEvent("Search_Result_Per_PV");
                        List<Book> releateBooks = result.getReleateBooks();
                        BookItemList bookItemList = new BookItemList(releateBooks);
                        resultAdapter.addItem(bookItemList, null);
                    }
                }
                refreshResultList();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // A stale task leaves the dialog, the refresh indicators and loadingResult to the
                // current task.
                if (requestId != resultRequestId)
                    return;
                if (showDialog) {
                    closeProgressDialog();
                }
                // The first time the list becomes visible for a search, the stat windows are reset
                // and one result-page view is recorded with the status.
                if (resultList.getVisibility() != View.VISIBLE) {
                    resultStartIndex = -1;
                    resultEndIndex = -1;
                    resultVisibleEnd = -1;
                    resultPvMap.clear();
                    statParams.clear();
                    statParams.put("keyword", searchKey);
                    String cResult = resultStatus == 0 ? "无结果" : "有结果";
                    statParams.put("status", cResult);
                    AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_jie_guo.name(), PageKey.page_self.name(), null, statParams).addPageHistoryMap(getPageHistoryMap()));
                }
                resultList.setVisibility(View.VISIBLE);
                // The page number is copied for the posted runnable, which jumps to the top only
                // for a first page, after the list has been laid out.
                final int currentPage = getPageIndex();
                resultList.post(new Runnable() {

                    @Override
                    public void run() {
                        if (currentPage == 1) {
                            resultList.setSelection(0);
                        }
                    }
                });
                resultList.setTopRefreshComplete();
                resultList.setBottomRefreshComplete();
                loadingResult = false;
            }

        }.execute();

    }

    /**
     * 在搜索结果列表中插入一条信息流广告
     *
     * @param arg
     */
    private void reportAd(final String arg) {
        // getAdvertEntity may return no ad, and rows are added only when it returns one. The ad
        // gets the running adCount as its number, stored by hashCode; the first number stored for
        // a hashCode is kept.
        ADRunnable ar = getAdRunnable();
        if (ar != null) {
            final NativeAdResponse entity = ar.getAdvertEntity(tag + "_handAdvForCard()_" + arg, null);
            if (entity != null) {
                resultAdapter.addItem(entity, null);
                resultAdapter.addItem(new DividerItem(), null);
                adCount++;
                int key = entity.hashCode();
                if (adNumbers.indexOfKey(key) < 0) {
                    adNumbers.put(key, adCount);
                }
                // The callback is replaced each time an ad is inserted. Every callback writes the
                // same shared fields, so the latest present and click models win.
                ar.setCallback(new ADCallback() {
                    @Override
                    public void onAdPresent(PresentModel msg) {
                        presentModel = msg;
                    }

                    @Override
                    public void onAdClick(ClickModel msg) {
                        clickModel = msg;
                        if (msg == null)
                            return;
                        // The id is the slot's, shared by its ads; the data, where the SDK gives it, is the ad clicked.
                        NativeAdResponse clicked = msg.getData() instanceof NativeAdResponse ? (NativeAdResponse) msg.getData() : entity;
                        AdStatHelper.addToDB(buildPageParams(StatAction.click, PageKey.shou_suo_jie_guo.name(), "列表信息流（搜索）", buildAdParams(clicked, StatAction.click), null));
                    }

                    @Override
                    public void onAdDismissed(DismissModel msg) {

                    }

                    @Override
                    public void onAdFailed(FailModel failModel) {

                    }
                });
            }
        }
    }

    /**
     * 计算推荐位插入位置
     *
     * @param result
     * @param before
     * @return
     */
    private int computeInsertPos(SearchResultPage result, int before) {
        // Position 0, or a page without books, puts the banner at the start of the books.
        // Otherwise each book and each ad take two rows, so the banner goes at before + 2 ×
        // (position + adCount). Example: before 4, position 3 and adCount 1 give 12, clamped to
        // the row count.
        SearchBanner searchBanner = result.getQueryRst();
        int pos = searchBanner.getPosition();
        if (pos == 0) {
            return before;
        }
        List<Book> datas = result.getBooks();
        if (datas == null || datas.size() == 0) {
            return before;
        }
        int offsetDivider = 2;
        int insertPos = before + pos * offsetDivider + adCount * offsetDivider;
        if (insertPos >= resultAdapter.getCount()) {
            return resultAdapter.getCount();
        }
        return insertPos;
    }

    /**
     * The list is laid out again and then notified; each step catches and prints its own exception
     * so one failure does not skip the other.
     */
    private void refreshResultList() {
        if (resultAdapter != null) {
            try {
                resultList.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                resultAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载书城
     *
     * @param page
     */
    private void loadBookPage(final int page) {
        // A second fallback load while one runs is dropped; the flag is cleared in onFinally.
        if (loadingBookPage)
            return;
        searchMode = 2;
        loadingBookPage = true;
        new CategoryTask(this, page) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleBooks((BookListResult) t);
            }

            protected void handleBooks(BookListResult x) throws Exception {
                super.onSuccess(x);
                if (x == null)
                    return;
                bookPageEnd = x.isEnd();
                // bookPage takes the task's getCategoryId(), and onBottomRefresh asks for that
                // value + 1.
                bookPage = getCategoryId();
                List<Book> datas = x.getBooks();
                if (datas == null || datas.size() == 0) {
                    return;
                }

                // The first fallback page replaces any keyword rows and shows the no-result image
                // and message, plus the friend row when friendPage has a positive count.
                if (getCategoryId() == 1) {// 第一次加载书城页面
                    if (resultAdapter != null && resultAdapter.getCount() > 0) {
                        resultAdapter.clearItems();
                        refreshResultList();
                    }
                    // Capped to the size of the first fallback page.
                    bookPageShowCount = Math.min(bookPageShowCount, datas.size());
                    resultImage.setVisibility(View.VISIBLE);
                    resultMessage.setVisibility(View.VISIBLE);
                    boolean auther = friendPage != null && friendPage.getCount() > 0;
                    friendRootLayout.setVisibility(auther ? View.VISIBLE : View.GONE);
                    resultDivider.setVisibility(auther ? View.VISIBLE : View.GONE);
                    if (auther)
                        showFriendIcons();
                }

                for (int index = 0; index < datas.size(); index++) {

                    if (bookCount == 0) {
                        BookSearchActivity.this.reportAd("loadSearchWithoutData()_" + index);
                    }
                    bookCount++;
                    Book book = datas.get(index);
                    // Fallback books are tagged as non-recommended with data source 1 and get the
                    // read-button listener; ads follow the same every-fifth-book rule as keyword
                    // results.
                    resultAdapter.addItem(book, new ItemTag(false, 1), itemActionListener);
                    resultAdapter.addItem(new DividerItem(), null);
                    if (bookCount % 5 == 0) {
                        BookSearchActivity.this.reportAd("loadSearchWithoutData()_" + index);
                    }
                }

                refreshResultList();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The list is shown and both refresh indicators are stopped even when the load
                // failed.
                resultList.setVisibility(View.VISIBLE);
                resultList.setTopRefreshComplete();
                resultList.setBottomRefreshComplete();
                loadingBookPage = false;
            }
        }.execute();

    }

    /**
     * 显示朋友图标
     */
    private void showFriendIcons() {
        try {

            // Avatars are 32 dp wide, each shifted 30 dp further right than the one before, so
            // they overlap by 2 dp. Users without an icon are skipped but keep their slot, leaving
            // a gap.
            friendIconLayout.removeAllViews();
            int dip30 = DensityUtil.dip2px(this, 30.0F);
            int dip32 = DensityUtil.dip2px(this, 32.0F);
            List<UserInfo2> userInfo2s = friendPage.getItems();
            for (int index = 0; index < userInfo2s.size(); index++) {
                UserInfo2 u2 = userInfo2s.get(index);
                if (u2 == null)
                    continue;
                String u2Icon = u2.getIcon();
                if (StringUtil.isEmpty(u2Icon))
                    continue;
                CircleImageView circleImageView = new CircleImageView(this);
                RelativeLayout.LayoutParams rullP = new RelativeLayout.LayoutParams(dip32, dip32);
                rullP.setMargins(dip30 * index, 0, 0, 0);
                circleImageView.setLayoutParams(rullP);
                // Each new avatar is inserted before the last child. Example: A, then B, C give
                // [A], [B, A], [B, C, A], so the first avatar stays last and is drawn on top.
                int addPos = friendIconLayout.getChildCount() == 0 ? 0 : friendIconLayout.getChildCount() - 1;
                friendIconLayout.addView(circleImageView, addPos);
                ImageLoaderUtil.displayUserImage(u2Icon, circleImageView);
            }

            int count = friendPage.getCount();
            // "等" is prefixed when the total count exceeds the returned users. Example: count 12
            // with 5 users gives "等 12位书友的私人书库可能有类似书籍", with "12位" highlighted.
            String cmsg = (count > userInfo2s.size() ? "等" : "") + " " + count + "位书友的私人书库可能有类似书籍";
            SpannableStringBuilder builder = SpanTextHelper.highlight(cmsg, count + "位", -29127);
            friendDescText.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last counted window of each list; -1 means nothing has been counted yet.
     */
    private int lenovoStartIndex = -1;

    private int lenovoEndIndex = -1;

    private int historyStartIndex = -1, historyEndIndex = -1;

    /**
     * 统计可见区域内新出现的item，已统计过的item不重复统计
     */
    private void statVisibleItems(AbsListView parentLayout, int firstVisibleItem, int endVisibleItem) {
        // 其中Header&&Footer默认占用位置
        if (parentLayout == historyList) {
            // Nothing is counted while the history adapter is empty, so the window is not stored
            // then either.
            if (historyAdapter.getCount() == 0)
                return;
            // An unchanged window means no new rows are visible.
            if ((historyStartIndex == firstVisibleItem && historyEndIndex == endVisibleItem))
                return;
            // 搜索历史页
            for (int index = firstVisibleItem; index <= endVisibleItem; index++) {
                // Only rows outside the previous window are checked. Example: a previous window of
                // 0–5 and a new one of 2–8 check only 6, 7 and 8.
                if ((index >= historyStartIndex && index <= historyEndIndex))
                    continue;
                // Header rows come first and the footer comes after the adapter, so indexes
                // outside 0..count-1 are skipped.
                int viewTempIndex = index - historyList.getHeaderViewsCount();
                if (viewTempIndex < historyAdapter.getCount() && viewTempIndex >= 0) {
                    try {
                        CommentHeader header = historyAdapter.getItem(viewTempIndex).getData();
                        if (historyPvMap.containsKey(header.getStr())) {
                            continue;
                        }
                        statParams.clear();
                        statParams.put("keyword", header.getStr());
                        AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo.name(), "搜索历史_item", statParams, null));
                        historyPvMap.put(header.getStr(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            historyStartIndex = firstVisibleItem;
            historyEndIndex = endVisibleItem;
        } else if (parentLayout == lenovoList) {
            // No header offset is applied, because the suggestion list has no header views.
            if (lenovoAdapter.getCount() <= 0)
                return;
            if ((lenovoStartIndex == firstVisibleItem && lenovoEndIndex == endVisibleItem))
                return;
            //模糊搜索页
            ItemHolder itemHolder;
            for (int index = firstVisibleItem; index <= endVisibleItem; index++) {
                if (index >= lenovoStartIndex && index <= lenovoEndIndex)
                    continue;
                if (index >= lenovoAdapter.getCount())
                    continue;
                try {
                    itemHolder = lenovoAdapter.getItemHolder(index);
                    Object obj = itemHolder.getData();
                    if (obj instanceof HeaderItem || obj instanceof DividerItem || obj instanceof NamedItem)
                        continue;
                    if (obj instanceof ShelfBook) {
                        ShelfBook book = (ShelfBook) obj;
                        // Imported books get an "I_" key prefix and report their title as book_id;
                        // other books report their id.
                        String key = book.isImportedBook() ? "I_" + book.getBookID() : book.getBookID();
                        if (lenovoPvMap.containsKey(key)) {
                            continue;
                        }
                        Map<String, String> p = new HashMap<String, String>();
                        p.put("book_id", book.getBookID());
                        if (book.isImportedBook()) {
                            p.put("book_id", book.getBookTitle());
                        }
                        AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_lian_xiang.name(), "本地书架_item", p, getKeywordParams()));
                        lenovoPvMap.put(key, "");
                        StatUtil.onEvent("Search_Think_Local_PV", book.getBookTitle());
                        continue;
                    } else if (obj instanceof Tag) {
                        Tag tag = (Tag) obj;
                        String event = null;
                        String action = null;
                        if (tag.getItemType() == 0) {
                            action = "作者_item";
                            event = "Search_Think_Author_PV";
                        } else if (tag.getItemType() == 1) {
                            event = "Search_Think_Type_PV";
                            action = "分类_item";
                        } else {
                            event = "Search_Think_Label_PV";
                            action = "标签_item";
                        }
                        // Tags are keyed by target name and tag name, so the same name under
                        // author and under category is counted separately.
                        String key = action + "_" + tag.getName();
                        if (lenovoPvMap.containsKey(key)) {
                            continue;
                        }
                        AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_lian_xiang.name(), action, tag.buildUploadParams(), getKeywordParams()));
                        lenovoPvMap.put(action + "_" + tag.getName(), "");
                        StatUtil.onEvent(event, tag.getName());
                    } else if (obj instanceof CommentHeader) {
                        String key = "书籍_item" + "_" + ((CommentHeader) obj).getStr();
                        if (lenovoPvMap.containsKey(key)) {
                            continue;
                        }
                        StatUtil.onEvent("Search_Think_Book_PV", ((CommentHeader) obj).getStr());
                        statParams.clear();
                        statParams.put("book_name", ((CommentHeader) obj).getStr());
                        AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_lian_xiang.name(), "书籍_item", statParams, getKeywordParams()));
                        lenovoPvMap.put(key, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lenovoStartIndex = firstVisibleItem;
            lenovoEndIndex = endVisibleItem;
        } else if (parentLayout == resultList) {
            // Result rows are keyed by type-specific strings in resultPvMap, so each item is
            // reported once until the list is next shown from hidden.
            if (resultAdapter.getCount() <= 0)
                return;
            if ((resultStartIndex == firstVisibleItem && resultEndIndex == endVisibleItem))
                return;
            for (int index = firstVisibleItem; index <= endVisibleItem; index++) {
                if (index >= resultStartIndex && index <= resultEndIndex)
                    continue;
                int viewTempIndex = index - resultList.getHeaderViewsCount();
                if (viewTempIndex >= resultAdapter.getCount() || viewTempIndex < 0)
                    continue;
                ItemHolder itemHolder = resultAdapter.getItemHolder(viewTempIndex);
                Object objData = itemHolder.getData();
                if (objData instanceof AuthorInfo) {
                    AuthorInfo authorInfo = (AuthorInfo) objData;
                    String itemKey = "作者_" + authorInfo.getAuthor();
                    if (resultPvMap.containsKey(itemKey)) {
                        continue;
                    }
                    StatUtil.onEvent("Search_Result_Author_PV", authorInfo.getAuthor());
                    // The AuthorInfo object itself is passed as action parameters and serialised
                    // to JSON by buildPageParams.
                    AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_jie_guo.name(), "作者_item", authorInfo, getKeywordParams()));
                    resultPvMap.put(itemKey, "");
                } else if (objData instanceof CategoryBooks) {
                    CategoryBooks categoryBooks = (CategoryBooks) objData;
                    List<Book> books = categoryBooks.getBooks();
                    if (books != null && books.size() > 0) {
                        // The target and event names depend on whether getCats() is null. Each
                        // inner book is keyed by its id, so a book already seen here is not
                        // counted again as a plain book row.
                        String action = categoryBooks.getCats() == null ? "分类_item" : "标签_item";
                        String event = categoryBooks.getCats() == null ? "Search_Result_Type_PV" : "Search_Result_Label_PV";
                        for (Book book : books) {
                            String itemKey = book.getId();
                            if (resultPvMap.containsKey(itemKey)) {
                                continue;
                            }
                            StatUtil.onEvent(event, categoryBooks.getName() + "-" + book.getTitle());// Params: ${分类/标签}-${书籍名}
                            AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_jie_guo.name(), action, book.buildParamsMap(), getKeywordParams()));
                            resultPvMap.put(itemKey, "");
                        }
                    }
                } else if (objData instanceof Book) {
                    Book book = (Book) objData;
                    String itemKey = book.getId();
                    if (resultPvMap.containsKey(itemKey)) {
                        continue;
                    }

                    String action = searchMode == 1 ? "书籍_item" : "猜你喜欢_item";
                    String event = "Search_Result_Book_PV";
                    if (itemHolder.getTag() instanceof ItemTag && ((ItemTag) itemHolder.getTag()).isRecommend()) {
                        event = "Search_Result_Rec_PV";
                        action = "推荐书_item";
                    }
                    StatUtil.onEvent(event, book.getTitle());
                    AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_jie_guo.name(), action, book.buildParamsMap(), getKeywordParams()));
                    // Keyed by book id, like the category books above.
                    resultPvMap.put(book.getId(), "");
                } else if (objData instanceof SearchBanner) {// banner itemKey以type和img来判断
                    SearchBanner banner = (SearchBanner) objData;
                    // Banners are keyed by image and type, so the same banner on a refreshed first
                    // page is not counted again.
                    String itemKey = "推荐banner" + "_" + banner.getImg() + "_" + banner.getType();
                    if (resultPvMap.containsKey(itemKey))
                        continue;
                    StatUtil.onEvent("Search_Result_Banner_PV", inputKeyword);
                    String cstate = banner.getType() == 1 ? "推荐banner_item" : "推荐新媒体_item";
                    AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_jie_guo.name(), cstate, banner.buildUploadParams(), getKeywordParams()));
                    resultPvMap.put(itemKey, "");
                } else if (objData instanceof NativeAdResponse) {
                    // Ads are keyed by hashCode, the same key reportAd uses for ad numbers.
                    String key = "" + objData.hashCode();
                    if (resultPvMap.containsKey(key)) {
                        continue;
                    }
                    AdStatHelper.addToDB(buildPageParams(StatAction.view, PageKey.shou_suo_jie_guo.name(), "列表信息流（搜索）", buildAdParams((NativeAdResponse) objData, StatAction.view), null));
                    resultPvMap.put(key, "");
                }

            }
            resultStartIndex = firstVisibleItem;
            resultEndIndex = endVisibleItem;
        }

    }

    /**
     * 下拉刷新事件，重新加载第一页 {@inheritDoc}
     */
    @Override
    public void onTopRefresh() {
        // Mode 1 reloads keyword page 1 without a dialog, which is dropped if a load is already
        // running; mode 2 reloads fallback page 1, and mode 0 does nothing.
        if (searchMode == 1) {
            loadSearchResult(searchKey, 1, false);
        } else if (searchMode == 2) {
            loadBookPage(1);
        }
    }

    /**
     * Called only for a first keyword page, so ad numbering and the every-fifth-book count restart
     * with each new search.
     */
    private void resetAdState() {
        bookCount = 0;
        adNumbers.clear();
        adCount = 0;
    }

    /**
     * 上拉加载下一页（searchMode 1：关键字搜索 2：书城数据）
     */
    @Override
    public boolean onBottomRefresh() {
        // Returns true when a next page was requested, even if a running load makes
        // loadSearchResult or loadBookPage drop it; false when the current mode has no more pages.
        if (resultAdapter == null)
            return false;
        if (searchMode == 0) {
            return false;
        }
        if (searchMode == 1 && !resultPageEnd) {
            loadSearchResult(searchKey, resultPage + 1, false);
            return true;
        }
        if (searchMode == 2 && !bookPageEnd) {
            loadBookPage(bookPage + 1);
            return true;
        }
        return false;
    }

    /**
     * 输入框获取焦点时加载默认提示词 {@inheritDoc}
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus; loadDefaultWords only loads once and then shows a
        // random cached word.
        if (v == searchEdit) {
            loadDefaultWords();
        }
    }

    /**
     * 返回键：非H5进入且不在默认页时回到默认页，否则退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press is handled, the same way as the back image; repeats and other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (!getIntent().getBooleanExtra("isH5", false)) {
                if (hotKeyLayout.getVisibility() == View.GONE) {
                    showDefaultView();
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Adapters are destroyed and the theme entry removed. The static ad runnable is cleared
        // only if it still points at this instance's runnable, so a newer screen's runnable stays.
        super.onDestroy();
        ThemeManager.getInstance().unregister(ThemeManager.keyOf((Object) this));
        if (hotKeyAdapter != null)
            hotKeyAdapter.destroy();
        if (historyAdapter != null) {
            historyAdapter.destory();
        }
        if (resultAdapter != null)
            resultAdapter.destroy();
        if (lenovoAdapter != null) {
            lenovoAdapter.destroy();
        }
        // This instance's runnable is destroyed, and the static one is cleared only if it is ours.
        if (ownAdRunnable != null) {
            ownAdRunnable.destroy();
            if (adRunnable == ownAdRunnable) {
                adRunnable = null;
            }
            ownAdRunnable = null;
        }
    }

    /**
     * 统一参数设置
     *
     * @param actionstat 触发动作
     * @param page page
     * @param target target
     * @return
     */
    public StatRecord buildPageParams(StatAction actionstat, String page, String target) {
        // Passes Object-typed null params so this call reaches the public five-argument overload,
        // not the private Map overload.
        return buildPageParams(actionstat, page, target, (Object) null, null);
    }

    /**
     * 统一参数设置
     *
     * @param actionstat
     * @param page
     * @param target
     * @param params
     * @param customParam
     * @return
     */
    public StatRecord buildPageParams(StatAction actionstat, String page, String target, Object params, Map<String, String> customParam) {
        // params is serialised to JSON as action parameters. The caller's customParam map is
        // changed in place: search_source and keyword are added, with searchKey overwriting any
        // "keyword" the caller set.
        StatRecord pr = StatRecord.getNewInstance();
        pr.setPage(page);
        pr.setParentPage(getParentPage());
        pr.setAction(actionstat.name());
        if (params != null) {
            pr.setActionParams(GsonUtil.getGson().toJson(params));
        }

        String searchSource = getIntent().getStringExtra(Search_Source);
        if (customParam == null)
            customParam = new HashMap<String, String>();
        if (StringUtil.isNotEmpty(searchSource))
            customParam.put("search_source", searchSource);
        if (StringUtil.isNotEmpty(searchKey)) {
            customParam.put("keyword", searchKey);
        }
        if (customParam.size() > 0) {
            for (String key : customParam.keySet()) {
                pr.addParamForPage(key, customParam.get(key));
            }
        }

        pr.setTarget(target);
        return pr;
    }

    /**
     * The page is always the result page. The target argument is stored as the "keyword" page
     * parameter and the page argument as the record's target.
     */
    private StatRecord buildPageParams(StatAction actionstat, String page, String target, Map<String, Object> data) {
        StatRecord pr = StatRecord.getNewInstance();
        pr.setPage(PageKey.shou_suo_jie_guo.name());
        if (StringUtil.isNotEmpty(target))
            pr.addParamForPage("keyword", target);
        if (data != null)
            pr.addParamForAction(data);
        pr.setParentPage(getParentPage());
        pr.setAction(actionstat.name());
        pr.setTarget(page);
        return pr;
    }

    /**
     * 获取当前页面的统计参数
     *
     * @return
     */
    @Override
    public Map<String, Object> getCurPageParams() {
        // Used by PageStat pause records and buildLandParams: keyword is the current searchKey and
        // search_source comes from the intent, each only when non-empty.
        Map<String, Object> pr = new HashMap<>();
        if (StringUtil.isNotEmpty(searchKey))
            pr.put("keyword", searchKey);
        String searchSource = getIntent().getStringExtra(Search_Source);
        if (StringUtil.isNotEmpty(searchSource)) {
            pr.put("search_source", searchSource);
        }
        return pr;
    }

    /**
     * Records a book click on the result page with searchKey as its keyword parameter, through the
     * private overload.
     */
    public void trackBookClick(Map<String, Object> params) {
        AdStatHelper.addToDB(buildPageParams(StatAction.click, "书籍_item", searchKey, params));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the token of the view visible when the screen returns is resumed, matching what
        // onPause paused.
        if (resultList.getVisibility() == View.VISIBLE) {
            PageStat.onResume(resultPageToken);
        } else if (lenovoList.getVisibility() == View.VISIBLE) {
            PageStat.onResume(lenovoPageToken);
        } else {
            PageStat.onResume(searchPageToken);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (resultList.getVisibility() == View.VISIBLE) {
            PageStat.onPause(resultPageToken, PageStat.get_act_sr(PageKey.shou_suo_jie_guo.name(), getCurPageParams()));
        } else if (lenovoList.getVisibility() == View.VISIBLE) {
            PageStat.onPause(lenovoPageToken, PageStat.get_act_sr(PageKey.shou_suo_lian_xiang.name(), getCurPageParams()));
        } else {
            PageStat.onPause(searchPageToken, PageStat.get_act_sr(PageKey.shou_suo.name(), getCurPageParams()));
        }
    }

    @Override
    protected String getCurAddress() {
        // The result view reports its own address first, then the suggestion view; the default
        // view uses the superclass address.
        if (resultList.getVisibility() == View.VISIBLE) {
            return PageTitles.KEY_SEARCH_RESULT;
        } else if (lenovoList.getVisibility() == View.VISIBLE) {
            return PageTitles.KEY_SEARCH_LENOVO;
        } else {
            return super.getCurAddress();
        }
    }

    public static String getCurrentKeyword() {
        return inputKeyword;
    }

    private void showKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard without forcing it.
        imm.showSoftInput(editText, 0);
    }

    public static ADRunnable getAdRunnable() {
        return adRunnable;
    }

    /**
     * 初始化搜索结果列表的信息流广告
     */
    private void initAd() {
        // The proxy is created, initialised with this screen's tag and loaded once. It is then
        // stored both as the shared static runnable and as this instance's own.
        AdvProxyByChapterEnd end = new AdvProxyByChapterEnd(this, "列表信息流（搜索）", PageKey.shou_suo_jie_guo);
        end.initAd(tag);
        end.load();
        adRunnable = end;
        ownAdRunnable = end;
    }

    /**
     * 广告统计参数
     */
    private Map<String, Object> buildAdParams(NativeAdResponse response, StatAction action) {
        // The source label comes from the shared runnable's ad type. The ad id comes from
        // clickModel for clicks or presentModel for views when set, else from the response. Any
        // exception makes the method return null.
        try {
            String source = GuideActivity.getAdTypeLabel(getAdRunnable().getAdvType());
            Map<String, Object> params = new HashMap<>();
            params.put("source", source);
            if (response != null) {
                try {
                    int key = response.hashCode();
                    // SparseIntArray.get returns 0 for an ad whose hashCode was never numbered.
                    params.put("number", adNumbers.get(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (clickModel != null && action == StatAction.click) {
                params.put("adID", clickModel.getAdId());
            }
            if (presentModel != null && action == StatAction.view) {
                params.put("adID", presentModel.getAdId());
            }
            if (response != null && !params.containsKey("adID")) {
                params.put("adID", response.getAdId());
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stat parameters for a default word: its title as keyword and its book id.
     */
    private Map<String, Object> buildDefaultParams(BookBrief brief) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", brief.getTitle());
        params.put("book_id", brief.getBookId());
        return params;
    }

    /**
     * Returning null makes inflate attach nothing, so the views are added to their lists by
     * addHeaderView and addFooterView instead.
     */
    private ViewGroup createEmptyParent() {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_search_new;
    }

    @Override
    protected boolean needTj() {
        // Returns false for the base class's needTj check.
        return false;
    }
}
