/*
 * Shows a paged, pull-to-refresh list of books for one source, chosen by the launching intent's
 * action: favorites, keyword search, a series, a rank, a tag, a hot type, a partner or an author.
 * Static factory methods build those intents. buildActionBar reads the intent to set the title and
 * the series, rank or tag fields, then loadForIntent picks the matching load method; each load
 * runs a task with a TaskResultHandler that carries the page number and dialog flag for updating
 * the adapter. A native ad is loaded first and the first list load waits for its outcome; after
 * that an ad row can be inserted before every fifth book. In favorites mode an edit button
 * switches to a delete mode, where checked books are collected and deleted after confirmation, and
 * scrolling records view statistics at most once per book ID or ad title.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;
import analytics.StatEvent;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.ActionBarConfig.ActionBarItem;
import com.core.sdk.core.Logger;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.AdapterStateListener;
import com.core.sdk.ui.adapter.ListItem;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.adt.AdvProxyByBookLst;
import com.pelverix.base.ResultCallback;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvItem;
import com.pelverix.model.Book;
import com.pelverix.model.RankItem;
import com.pelverix.model.SeriesInfo;
import com.pelverix.model.TagInfo;
import com.pelverix.task.AuthorBooksTask;
import com.pelverix.task.BookListByUserLoveTask;
import com.pelverix.task.BookListTask;
import com.pelverix.task.BookRangeListTask;
import com.pelverix.task.CachedBookListTask;
import com.pelverix.task.DeleteBookTask;
import com.pelverix.task.GroupBookListTask;
import com.pelverix.task.ImportedBooksTask;
import com.pelverix.task.PagedBookListTask;
import com.pelverix.task.SearchBooksTask;
import com.pelverix.task.SeriesBookTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import ad.model.AdConfig;
import ad.model.AdPositionList;
import dialog.ChoiceDialog;
import scroll.ScrollListener;
import app.ui.holder.BookListViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UriUtil;

import roboguice.inject.InjectView;

/**
 * Acts as its own click, item-click, refresh and scroll listener; the radio-group and scroll-state
 * callbacks are empty, while onScroll drives the back-to-top button and view reporting.
 */
public class BookListActivity extends SupperActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, PullToRefreshListView.OnRefreshListener, ScrollListener{

    @InjectView(R.id.fg_book_list_all_base_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_book_list_container)
    ViewGroup container;

    @InjectView(R.id.fg_book_list_empty)
    View emptyView;

    /**
     * Back-to-top button, shown by onScroll once the first visible position passes 5 and hidden
     * again when tapped.
     */
    @InjectView(R.id.fg_bottom_suspension_button)
    View bottomButton;

    /**
     * Overlay shown while selected favorites are being deleted; restoreEditMode hides it again.
     */
    @InjectView(R.id.fg_book_list_remove_progress_loading)
    View removeProgressView;

    @InjectView(R.id.fg_book_list_empty_tv_1)
    TextView emptyTitleText;

    @InjectView(R.id.fg_book_list_empty_tv_2)
    TextView emptyHintText;

    /**
     * Series, rank and tag are assigned only in buildActionBar from the intent's serialized data,
     * and loadSpecial, loadRank and loadTag read them, so the action bar must be built for an
     * intent before its list is loaded.
     */
    private SeriesInfo specialSeries;

    private RankItem bookRank;

    private TagInfo bookTag;

    BookListAdapter adapter = null;

    private String defaultSortCode="T5";

    /**
     * Books checked in delete mode, keyed by book ID so checking the same book twice keeps one
     * entry; insertion order is kept, and deletions are started in that order.
     */
    Map<String, Book> selectedBooks = new LinkedHashMap<String, Book>();

    /**
     * Stored as the tag of the action bar's first item; isDeleteMode and onActionBarClick compare
     * the tag's string form, which for an enum constant is its name, so either the constant or its
     * name string works as the tag.
     */
    public enum ActionBarAction {
        edit, delete
    }

    /**
     * Attached only to favorites rows in TaskResultHandler.onSuccess; keeps selectedBooks in step
     * with a row's checked state when the adapter reports a change, and ignores rows whose data is
     * not a Book, such as ad rows.
     */
    private final AdapterStateListener<AdapterItem, BookListViewHolder> selectionListener = new AdapterStateListener<AdapterItem, BookListViewHolder>() {
        @Override
        public void onStateChanged(ListItem<AdapterItem, BookListViewHolder> holder,
                                   View target, int... state) {
            boolean checked = holder.getState().isChecked();
            AdapterItem item = holder.getData();
            Book model = item instanceof Book ? (Book) item : null;

            if (model == null) {
                return;
            }

            if (checked) {
                selectedBooks.put(model.getBookID(), model);
            } else {
                selectedBooks.remove(model.getBookID());
            }
        }
    };

    /**
     * Last search term passed to loadSearch; top and bottom refresh reuse it instead of reading
     * the intent again.
     */
    String keyWord=null;

    /**
     * 当前页码
     */
    int currentPage=1;

    CachedBookListTask.ListType priceType = CachedBookListTask.ListType._free;

    /**
     * Set by each load method before its task starts and cleared in TaskResultHandler.onFinally;
     * while it is true any further load call returns at once, so two loads never run together.
     */
    volatile boolean loadingInProgress = false;

    /**
     * Special-series header currently attached to the list, kept so loadForIntent can remove it
     * before a new intent adds its own.
     */
    View headerView=null;


    /**
     * Every factory sets an action string that buildActionBar, loadForIntent, onTopRefresh and
     * onBottomRefresh dispatch on; the extra keys written by the factories are the ones the load
     * methods read back.
     */
    public static Intent favoritesIntent(Context context) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction("ACTION_MY_FAVORITIES");
        return intent;
    }

    public static Intent searchIntent(Context context, String keyWord) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction("ACTION_MY_SEARCH_KEY_WORDS");
        intent.putExtra("key_word", keyWord);
        return intent;
    }

    /**
     * Besides attaching the series, sends an analytics count event carrying its ID and name, but
     * only when a series is given.
     */
    public static Intent specialIntent(Context context, SeriesInfo selection) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction("ACTION_MY_SPECIAL");
        // Stored with setSerializableData and read back through getSerializableData in
        // buildActionBar; rank and tag intents use the same path.
        setSerializableData(intent, selection);

        if (selection != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("special_id", selection.getSeriesID());
            map.put("special_name", selection.getSeriesName());
            MobclickAgent.onEventValue(SupperApplication.getInstance(), "SPECIAL_CLICK_COUNT_CALC", map, 1);
        }
        return intent;
    }

    public static Intent rankIntent(Context context, RankItem rank) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction("ACTION_MY_RANK");
        setSerializableData(intent, rank);
        return intent;
    }

    public static Intent tagIntent(Context context, TagInfo tag) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction("ACTION_BOOK_TAG");
        setSerializableData(intent, tag);
        return intent;
    }

    /**
     * The hot type name becomes the title; loadHotType reads the ID and also an optional
     * is_free_tab boolean that this factory does not set, so it defaults to false.
     */
    public static Intent hotTypeIntent(Context context, String hotTypeID, String hotTypeName) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction("ACTION_HOT_TYPE");
        intent.putExtra("hot_tag_id", hotTypeID);
        intent.putExtra("hot_tag_name", hotTypeName);
        return intent;
    }

    public static Intent partnerIntent(Context context, String partnerID, String partnerName) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction("ACTION_PARTNER_TYPE");
        intent.putExtra("partner_id", partnerID);
        intent.putExtra("partner_name", partnerName);
        return intent;
    }

    public static Intent authorIntent(Context context, String authorName) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.setAction("ACTION_AUTHOR_NAME_TYPE");
        intent.putExtra("author_name", authorName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomButton.setOnClickListener(this);
        // The first list load is not started here: loadAd triggers applyInitialIntent either at
        // once or from the ad callback, so the adapter must be set up before loadAd runs.
        initList();
        // Records a page-view statistic, with the page history map, when the screen is created.
        AdStatHelper.addToDB(createPageEvent(StatAction.view,null,PageKey.page_self.name()).addPageHistoryMap(getPageHistoryMap()));

        loadAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes currentIntent return the new intent for later refreshes; the title and
        // the series, rank or tag fields are rebuilt before loading because the load methods read
        // them, and currentPage goes back to 1 so paging restarts.
        setIntent(intent);
        buildActionBar(intent);
        currentPage=1;
        // Loads directly rather than through applyInitialIntent, whose one-time flag only covers
        // the first intent.
        loadForIntent(intent);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        // Called with the launching intent; this is also where the series, rank or tag field is
        // first set for the initial load.
        return buildActionBar(getIntent());
    }

    /**
     * Registers the activity as the only scroll listener, which feeds onScroll.
     */
    private void initList(){
        ArrayList<ScrollListener> list=new ArrayList<>();
        list.add(this);
        adapter=new BookListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollStateChangedListenerList(list);
    }

    /**
     * Runs once at start through applyInitialIntent and again for each new intent.
     */
    private void loadForIntent(Intent intent){

        // Removes the previous special header so a series header is never stacked on an old one.
        if(headerView!=null){
            listView.removeHeaderView(headerView);
            headerView=null;
        }

        // Only series intents get a header; addSpecialHeader adds none when the series or its
        // image URL is missing.
        if ("ACTION_MY_SPECIAL".equals(intent.getAction())) {
            SeriesInfo selection = (SeriesInfo) getSerializableData();
            addSpecialHeader(selection);
        } else if ("ACTION_VIP".equalsIgnoreCase(intent.getAction())) {
        }

        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);


        // First loads show a progress dialog; search always starts at page 1 with the intent's
        // keyword, while the others use currentPage, which is 1 on the first load and after
        // onNewIntent. Favorites also turns fast scrolling off.
        if ("ACTION_MY_FAVORITIES".equals(intent.getAction())) {
            listView.setFastScrollEnabled(false);
            loadFavorites(true, currentPage);
        } else if ("ACTION_MY_SEARCH_KEY_WORDS".equals(intent.getAction())) {
            loadSearch(intent.getStringExtra("key_word"), true, 1);
        } else if ("ACTION_MY_SPECIAL".equals(intent.getAction())) {
            loadSpecial(true, currentPage);
        } else if ("ACTION_MY_RANK".equals(intent.getAction())) {
            loadRank(true, currentPage);
        } else if ("ACTION_BOOK_TAG".equals(intent.getAction())) {
            loadTag(true, currentPage);
        } else if ("ACTION_HOT_TYPE".equals(intent.getAction())) {
            loadHotType(true, currentPage);
        } else if ("ACTION_PARTNER_TYPE".equalsIgnoreCase(intent.getAction())) {
            loadPartner(true, currentPage);
        } else if ("ACTION_AUTHOR_NAME_TYPE".equalsIgnoreCase(intent.getAction())) {
            loadAuthor(true, currentPage);
        }

        // A click listener on the overlay makes it take the taps made on it while deletions run;
        // it starts hidden.
        removeProgressView.setOnClickListener(this);
        removeProgressView.setVisibility(View.GONE);

    }

    private Intent currentIntent() {
        return getIntent();
    }

    /**
     * Builds or updates the action bar for the given intent and, as a side effect, stores the
     * selected series, rank or tag for the load methods.
     */
    private ActionBarConfig buildActionBar(Intent intent) {

        String actionBarTitle = "";

        if ("ACTION_MY_FAVORITIES".equals(intent.getAction())) {
            actionBarTitle = "我的收藏";
        } else if ("ACTION_MY_SPECIAL".equals(intent.getAction())) {
            SeriesInfo selection = (SeriesInfo) getSerializableData();
            specialSeries = selection;
            actionBarTitle = specialSeries != null ? specialSeries.getSeriesName()
                    : "";
        } else if ("ACTION_MY_RANK".equalsIgnoreCase(intent.getAction())) {
            RankItem selection = (RankItem) getSerializableData();
            bookRank = selection;
            actionBarTitle = selection != null ? selection.getRankName() : "";
        } else if ("ACTION_VIP".equalsIgnoreCase(intent.getAction())) {
            actionBarTitle = "VIP专区-" + intent.getStringExtra("vipChildTitle");
        } else if ("ACTION_BOOK_TAG".equalsIgnoreCase(intent.getAction())) {
            TagInfo selection = (TagInfo) getSerializableData();
            bookTag = selection;
            actionBarTitle = selection != null ? selection.getTagName() : "";
        } else if ("ACTION_MY_SEARCH_KEY_WORDS".equals(intent.getAction())) {
            actionBarTitle = intent.getStringExtra("key_word");
        } else if ("ACTION_HOT_TYPE".equals(intent.getAction())) {
            actionBarTitle = intent.getStringExtra("hot_tag_name");
        } else if ("ACTION_PARTNER_TYPE".equals(intent.getAction())) {
            actionBarTitle = intent.getStringExtra("partner_name");
        } else if ("ACTION_AUTHOR_NAME_TYPE".equalsIgnoreCase(intent.getAction())) {
            actionBarTitle = intent.getStringExtra("author_name");
        }

        // Any action without a title, or with an empty name, falls back to the default list title.
        if (StringUtil.isEmpty(actionBarTitle)) {
            actionBarTitle = "书籍列表";

        }

        // Removes carriage returns and line feeds, then trims, so a multi-line name shows on one
        // line; for example " Top\r\nBooks " becomes "TopBooks".
        actionBarTitle= actionBarTitle.replaceAll("\r","").replaceAll("\n","").trim();


        ActionBarConfig menu = getActionBarMenu();
        ActionBarItem itemEdit = null;

        // Only favorites gets the edit button, whose tag starts as the edit action.
        if ("ACTION_MY_FAVORITIES".equals(intent.getAction())) {
            TextView tv = createEditButton();
            itemEdit = new ActionBarConfig.ActionBarItem(tv);
            itemEdit.setClickable(true);
        }

        // The first call creates the config; later calls, after a new intent, reuse it, dropping
        // old items and updating both the stored title and the visible title view.
        if (menu == null) {
            /**
             * 如果需要传入多个menu view 往这里传入一个集合
             */
            menu = new ActionBarConfig(actionBarTitle);
            if (itemEdit != null) {
                List<ActionBarItem> items = new ArrayList<ActionBarConfig.ActionBarItem>();
                items.add(itemEdit);
                menu.setItems(items);
            }

        } else {
            menu.removeAllItems();
            menu.setTitle(actionBarTitle);

            TextView titleTV = menu.getTitleView();
            if (titleTV != null) {
                titleTV.setText(actionBarTitle);
            }

            if (itemEdit != null) {
                menu.addItemView(itemEdit);
            }

        }

        return menu;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions from the list include header views, so they are shifted to adapter indices;
        // with 2 headers a tap at position 5 selects adapter item 3, and taps on headers are
        // ignored.
        int firstPos = listView.getHeaderViewsCount();
        if (position < firstPos) {
            return;
        }
        position = position - firstPos;

        if (position < 0) {
            return;
        }

        ListItem<AdapterItem, BookListViewHolder> item = adapter.getItem(position);
        Book selModel = null;
        AdapterItem sItem = item.getData();

        if (sItem instanceof Book) {
            selModel = (Book) sItem;
        }

        // Ad rows carry no Book, so taps on them do nothing here.
        if (selModel == null) {
            return;
        }

        // In delete mode a tap toggles the row's checked state and updates selectedBooks directly
        // instead of opening details.
        if (this.isDeleteMode()) {

            boolean checked = item.getState().isChecked();

            item.getState().setChecked(!checked);

            adapter.notifyDataSetChanged();

            if(item.getState().isChecked()){
                selectedBooks.put(selModel.getBookID(), selModel);
            }else{
                selectedBooks.remove(selModel.getBookID());
            }

            return;
        }


        // Records a click statistic carrying the book's parameters before navigating.
        AdStatHelper.addToDB(createPageEvent(StatAction.click,null,"书籍_item").addParamForAction(selModel.buildParamsMap()));

        Intent intent;

        // Favorites opens details with the collected flag set; both paths pass this class's simple
        // name, and the source statistic from this activity's intent is copied onto the new
        // intent.
        if ("ACTION_MY_FAVORITIES".equals(getIntent().getAction())) {
            intent = BookDetailsActivity.buildCollectedIntent(this, selModel, true,BookListActivity.class.getSimpleName());
        } else {
            intent = BookDetailsActivity.buildOpenIntent(this, selModel, BookListActivity.class.getSimpleName());
        }

        StatEvent sf= getSfByIntent();
        putSfToIntent(sf,intent);

        startActivity(intent);

    }


    @Override
    public void onRetryButtonClick() {
        // Retry from the error view reloads the first page.
        this.onTopRefresh();
    }

    @Override
    public void onClick(View v) {



        // Taps on the deleting overlay are only logged.
        if (v == removeProgressView) {
            Logger.d(tag, "点击了正在删除的对话框!");
            return;
        }

        // Scrolls back to the top and hides the button at once; onScroll shows it again if the
        // first visible position goes above 5.
        if (v == bottomButton) {
            listView.smoothScrollToPosition(0);
            bottomButton.setVisibility(View.GONE);
            return;
        }

    }

    @Override
    public void onScrollStateChanged(ViewGroup view,int scrollState) {

    }

    @Override
    public void onScroll(ViewGroup view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if(firstVisibleItem>5){
            bottomButton.setVisibility(View.VISIBLE);
        }else{
            bottomButton.setVisibility(View.GONE);
        }
        // Stores the visible range as the first position and the first position plus the visible
        // count, then reports it; the first position 3 with 8 visible gives 3 to 11.
        this.scrollFirstPos=firstVisibleItem;
        this.scrollLastPos = firstVisibleItem + visibleItemCount;
        reportVisibleItems(scrollFirstPos,scrollLastPos);


    }

    /**
     * Its tag is the edit enum constant; switchToDeleteMode and restoreEditMode later replace it
     * with name strings.
     */
    private TextView createEditButton() {
        TextView tv = getTopTextView("编辑", 16);
        tv.setTag(ActionBarAction.edit);
        tv.setTextColor(ThemeUtil.getTopTextColor());
        return tv;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);

        // Only clicks on the first action bar item are handled; edit makes every row editable and
        // turns the button into delete, doing nothing when the list is empty, while delete asks
        // for confirmation.
        View target = getActionBarMenu().getChildItemView(0);

        if (view == target) {
            String name = ((TextView) view).getTag().toString();

            if (name.equals(ActionBarAction.edit.name())) {

                ArrayList<ListItem<AdapterItem, BookListViewHolder>> allItems = adapter
                        .getItems();

                if (allItems == null || allItems.size() == 0) {
                    return;
                }

                for (ListItem<AdapterItem, BookListViewHolder> item : allItems) {
                    item.getState().setEditable(true);
                }

                adapter.notifyDataSetChanged();

                switchToDeleteMode();

            } else if (name.equals(ActionBarAction.delete.name())) {
                showDeleteConfirm();
            }

        }

    }

    @Override
    protected void onGoBack() {

        // In favorites delete mode, going back leaves delete mode: the button returns to edit,
        // selections are cleared and every row is made non-editable and unchecked; otherwise the
        // normal back handling runs.
        boolean delMode = isDeleteMode();

        if ("ACTION_MY_FAVORITIES".equals(currentIntent().getAction())
                && delMode) {
            restoreEditMode();

            for (ListItem<AdapterItem, BookListViewHolder> item : adapter.getItems()) {
                item.getState().setEditable(false);
                item.getState().setChecked(false);
            }

            adapter.notifyDataSetChanged();
            return;
        }
        super.onGoBack();
    }

    private void showDeleteConfirm() {

        // Needs at least one selected book; on confirm it shows the overlay, disables the button
        // and starts one delete task per selected ID.
        if (selectedBooks == null || selectedBooks.size() == 0) {
            ToastUtil.show(this, "请选择要删除的书籍");
            return;
        }

        showChoiceDialog(this, "删除提示", "是否确认删除当前书籍?", null, new ChoiceDialog.ChoiceDialogListener() {

            @Override
            public void onOK(Bundle data) {
                showDeleting();

                Set<String> books = selectedBooks.keySet();

                for (String bookID : books) {
                    deleteBook(false, bookID);
                }

            }

            @Override
            public void onCancel(Bundle data) {
            }

        });
    }

    private void switchToDeleteMode() {

        // Changes only the button's tag and label; rows were already made editable by
        // onActionBarClick.
        TextView tv = (TextView) getActionBarMenu().getChildItemView(0);
        tv.setTag(ActionBarAction.delete.name());
        tv.setText("删除");
    }

    private void showDeleting() {
        removeProgressView.setVisibility(View.VISIBLE);
        TextView tv = (TextView) getActionBarMenu().getChildItemView(0);
        tv.setEnabled(false);
    }

    private void restoreEditMode() {
        // Hides the overlay, turns the button back to edit, empties selectedBooks and re-enables
        // the button; row states are reset by the callers that need it.
        removeProgressView.setVisibility(View.GONE);
        TextView tv = (TextView) getActionBarMenu().getChildItemView(0);
        tv.setTag(ActionBarAction.edit.name());
        tv.setText("编辑");
        selectedBooks.clear();
        tv.setEnabled(true);
    }

    private boolean isDeleteMode() {

        // Delete mode exists only while the action bar's first item has a tag whose string equals
        // the delete name, ignoring case; a missing menu, item or tag means normal mode.
        ActionBarConfig menu = getActionBarMenu();

        if (menu == null) {
            return false;
        }

        View view = menu.getChildItemView(0);

        if (view == null) {
            return false;
        }

        Object tag = view.getTag();

        if (tag == null || !tag.toString().equalsIgnoreCase(ActionBarAction.delete.name())) {
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the adapter and the ad; an exception while destroying the ad is printed and not
        // rethrown.
        adapter.destory();

        if(bookAd!=null){
            try {
                bookAd.destroy();
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onTopRefresh() {

        // Pull-down reloads page 1 for the current intent's action without a progress dialog;
        // search uses the stored keyWord.
        if ("ACTION_MY_FAVORITIES".equals(currentIntent().getAction())) {
            loadFavorites(false, 1);
        } else if ("ACTION_MY_SPECIAL".equals(currentIntent().getAction())) {
            loadSpecial(false, 1);
        } else if ("ACTION_MY_RANK".equals(currentIntent().getAction())) {
            loadRank(false, 1);
        } else if ("ACTION_BOOK_TAG".equals(currentIntent().getAction())) {
            loadTag(false, 1);
        } else if ("ACTION_MY_SEARCH_KEY_WORDS".equals(currentIntent().getAction())) {

            loadSearch(keyWord, false, 1);
        } else if ("ACTION_HOT_TYPE".equals(currentIntent().getAction())) {
            loadHotType(false, 1);
        } else if ("ACTION_PARTNER_TYPE".equals(currentIntent().getAction())) {
            loadPartner(false, 1);
        } else if ("ACTION_AUTHOR_NAME_TYPE".equalsIgnoreCase(currentIntent().getAction())) {
            loadAuthor(false, 1);
        }
    }


    @Override
    public boolean onBottomRefresh() {
        // Returns false, loading nothing, when the adapter holds fewer than 25 rows, a count that
        // includes ad rows; otherwise asks for the page after currentPage and returns true even
        // when the load is skipped because another is running.
        if(adapter==null){
            return false;
        }

        if(adapter.getCount()<25){
            return false;
        }


        if ("ACTION_MY_FAVORITIES".equals(currentIntent().getAction())) {
            loadFavorites(false, currentPage+1);
        } else if ("ACTION_MY_SPECIAL".equals(currentIntent().getAction())) {
            loadSpecial(false, currentPage+1);
        } else if ("ACTION_MY_RANK".equals(currentIntent().getAction())) {
            loadRank(false, currentPage+1);
        } else if ("ACTION_BOOK_TAG".equals(currentIntent().getAction())) {
            loadTag(false, currentPage+1);
        } else if ("ACTION_MY_SEARCH_KEY_WORDS".equals(currentIntent().getAction())) {
            loadSearch(keyWord, false, currentPage+1);
        } else if ("ACTION_HOT_TYPE".equals(currentIntent().getAction())) {
            loadHotType(false, currentPage+1);
        } else if ("ACTION_PARTNER_TYPE".equals(currentIntent().getAction())) {
            loadPartner(false, currentPage+1);
        } else if ("ACTION_AUTHOR_NAME_TYPE".equalsIgnoreCase(currentIntent().getAction())) {

            loadAuthor(false, currentPage+1);
        }

        return true;
    }

    private void deleteBook(final boolean loading, final String bookID) {

        // The last argument is 1 when loading is true and 2 otherwise; showDeleteConfirm always
        // passes false.
        DeleteBookTask t = new DeleteBookTask(this, bookID, 1, loading ? 1 : 2) {

            @Override
            protected void onFinally() throws RuntimeException {
                // Each task drops its own ID from selectedBooks in onFinally; when the last one is
                // done, edit mode is restored and favorites page 1 is reloaded through a
                // TaskResultHandler without a dialog, and an OperationCanceledException in that
                // reload closes the activity.
                super.onFinally();
                selectedBooks.remove(getBookID());
                if (selectedBooks.size() == 0) {
                    restoreEditMode();
                    new ImportedBooksTask(BookListActivity.this, 1) {
                        @Override
                        protected void onException(Exception e)
                                throws RuntimeException {
                            if (e instanceof OperationCanceledException) {
                                BookListActivity.this.finish();
                                return;
                            }
                            super.onException(e);
                        }
                    }.setTaskResultTempHandler(new TaskResultHandler(1, false))
                            .execute();
                }
            }

        };

        t.execute();

    }

    private void loadSearch(String keyWord,final boolean showProgressDialog,final int page) {

        // Drops the call while another load runs; the keyword is stored before the task starts, so
        // later refreshes reuse it.
        if(loadingInProgress){
            return;
        }

        loadingInProgress=true;
        this.keyWord = keyWord;

        SearchBooksTask t = new SearchBooksTask(this, keyWord,
                page) {
            // onSuccess only forwards to the base task's onSuccess through handleBooks; the
            // attached TaskResultHandler carries the page and dialog flag for the list update.
            @Override
            protected void onSuccess(List<Book> books)
                    throws Exception {
                handleBooks(books);
            }

            protected void handleBooks(List<Book> books)
                    throws Exception {
                super.onSuccess(books);

            }

        };

        t.setTaskResultTempHandler(new TaskResultHandler(page, showProgressDialog)).execute();

    }



    private void loadSpecial(final boolean loadingDialog,final int pageNo) {

        if(loadingInProgress){
            return;
        }

        // Returns without loading, and without setting the loading flag, when buildActionBar
        // stored no series.
        if (specialSeries == null) {
            return;
        }

        loadingInProgress=true;
        SeriesBookTask t=new SeriesBookTask(this, specialSeries, pageNo);
        t.setTaskResultTempHandler(new TaskResultHandler(pageNo,loadingDialog)).execute();

    }




    private void loadRank(final boolean loadingDialog,final int pageNo) {

        if(loadingInProgress){
            return;
        }

        loadingInProgress=true;

        GroupBookListTask loadRankTask=new GroupBookListTask(this, bookRank, pageNo);
        loadRankTask.setTaskResultTempHandler(new TaskResultHandler(pageNo, loadingDialog)).execute();
    }



    private void loadTag(final boolean loadingDialog,final int pageNo) {

        if(loadingInProgress){
            return;
        }

        // Loads by the stored tag's ID and does nothing when no tag was stored.
        if (bookTag == null) {
            return;
        }

        loadingInProgress=true;
        BookListTask t=new BookListTask(this, bookTag.getTagID(),pageNo);
        t.setTaskResultTempHandler(new TaskResultHandler(pageNo, loadingDialog)).execute();

    }

    private void loadHotType(final boolean loadingDialog,final int pageNo) {

        if(loadingInProgress){
            return;
        }

        loadingInProgress=true;
        // Reads the ID and the is_free_tab flag from the current intent; the flag, false when
        // absent, is passed to setRemote.
        String hotTypeID = currentIntent().getStringExtra("hot_tag_id");

        boolean isFreeTab= currentIntent().getBooleanExtra("is_free_tab",false);


        PagedBookListTask t=new PagedBookListTask(this, hotTypeID,pageNo);
        t.setRemote(isFreeTab).setTaskResultTempHandler(new TaskResultHandler(pageNo, loadingDialog)).execute();

    }

    private void loadPartner(final boolean loadingDialog,final int pageNo) {

        if(loadingInProgress){
            return;
        }

        loadingInProgress=true;
        // The partner ID comes from the current intent, so a new intent switches the partner.
        String partnerID = currentIntent().getStringExtra("partner_id");
        BookRangeListTask t = new BookRangeListTask(this, partnerID,pageNo);
        t.setTaskResultTempHandler(new TaskResultHandler(pageNo, loadingDialog)).execute();
    }


    private void loadAuthor(final boolean loadingDialog,final int pageNo) {

        if(loadingInProgress){
            return;
        }

        loadingInProgress=true;
        String authorName = currentIntent().getStringExtra("author_name");
        AuthorBooksTask t = new AuthorBooksTask(this, authorName,pageNo);
        t.setTaskResultTempHandler(new TaskResultHandler(pageNo, loadingDialog)).execute();
    }


    private void loadFavorites(final boolean showProgressDialog,final int pageNo) {

        if(loadingInProgress){
            return;
        }

        loadingInProgress=true;

        // If this task fails with OperationCanceledException the activity finishes instead of
        // passing the error to the base task's handling.
        ImportedBooksTask t = new ImportedBooksTask(this,pageNo) {
            @Override
            protected void onException(Exception e)throws RuntimeException {
                if (e instanceof OperationCanceledException) {
                    BookListActivity.this.finish();
                    return;
                }
                super.onException(e);
            }
        };

        t.setTaskResultTempHandler(new TaskResultHandler(pageNo, showProgressDialog)).execute();

    }


    private void addSpecialHeader(SeriesInfo selection) {

        // Adds a header image sized to the screen, plus the series description when it is not
        // blank; no header is added when the series, or the image URL it returns for argument 1,
        // is missing or blank.
        if (selection == null) {
            return;
        }

        String headImg = selection.getGenericImageURL(1);

        if (headImg == null || headImg.trim().length() == 0) {
            return;
        }

        int screenWidth=SupperApplication.getScreenWidth();
        int padding=DensityUtil.dip2px(this,10.0F);
        int minusPadding=padding * 2+padding*0;

        // Width is the screen width minus the padding on each side and height is half of it; for a
        // 1080 px screen where dip2px gives 30 px, the image is 1020 by 510 px.
        int width=(screenWidth-minusPadding)/1;
        int height=width/2;

        // Kept in headerView so loadForIntent can remove it before the next intent.
        headerView= LayoutInflater.from(this).inflate(R.layout.act_book_list_special_detail_header, null);
        ImageView iv = (ImageView) headerView.findViewById(R.id.book_list_special_header_iv);

        UriUtil.setLayoutParamsByPX(iv, width, height);
        TextView synopsisTV=(TextView) headerView.findViewById(R.id.book_list_special_header_synopsis);

        String sd=selection.getSeriesDesc();
        if(sd==null||sd.trim().length()==0){
            synopsisTV.setVisibility(View.GONE);
        }else{
            synopsisTV.setVisibility(View.VISIBLE);
            synopsisTV.setText(sd);
        }


        ImageLoaderUtil.displaySeriesImage(headImg, selection, iv);

        listView.addHeaderView(headerView);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Each resume in favorites mode reloads page 1 without a dialog, unless a load is already
        // running.
        if ("ACTION_MY_FAVORITIES".equals(currentIntent().getAction())) {
            loadFavorites(false, 1);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press, not repeats, leaves favorites delete mode the same way as onGoBack
        // and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("ACTION_MY_FAVORITIES".equals(currentIntent().getAction()) && isDeleteMode()) {
                restoreEditMode();

                for (ListItem<AdapterItem, BookListViewHolder> item : adapter.getItems()) {
                    item.getState().setEditable(false);
                    item.getState().setChecked(false);
                }

                adapter.notifyDataSetChanged();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_all;
    }

    /**
     * One instance per load, remembering the requested page and whether a dialog was wanted; page
     * 1 results replace the list while later pages append.
     */
    private class TaskResultHandler implements
            ResultCallback<List<Book>> {

        private int pageNo = 1;
        private boolean showLoadingDialog = false;


        public TaskResultHandler(int pageNo, boolean showLoadingDialog) {
            this.pageNo = pageNo;
            this.showLoadingDialog = showLoadingDialog;
        }

        @Override
        public void onPreExecute() throws Exception {
            // No dialog is shown while the retry view is visible.
            if (showLoadingDialog && retryViewIsHide()) {
                showProgressDialog("加载中...");
            }
        }

        @Override
        public void onException(Exception e) throws RuntimeException {
            // Only first-page failures show the retry view; a failed later page leaves the list
            // unchanged.
            if (pageNo == 1) {
                addRetryView(container, e);
            }
        }

        @Override
        public void onFinally() throws RuntimeException {
            // Runs after each load: closes the dialog, frees the loading gate and stops both
            // refresh indicators; after a first page it reports the rows now visible, printing and
            // ignoring any error.
            closeProgressDialog();
            loadingInProgress=false;
            listView.setBottomRefreshComplete();
            listView.setTopRefreshComplete();
            try{
                if(pageNo==1){
                    reportVisibleItems(listView.getFirstVisiblePosition(),listView.getLastVisiblePosition());
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onSuccess(List<Book> books) throws Exception {
            removeRetryView();

            if(adapter==null){
                return;
            }

            // On page 1 an empty result clears the list and picks the empty state by action:
            // search shows recommended books via loadLoveBooks, favorites its own empty view,
            // others a generic one; an empty later page changes nothing and currentPage stays.
            if (books == null || books.size() == 0) {

                if (pageNo == 1) {
                    adapter.clearItems();

                    if("ACTION_MY_SEARCH_KEY_WORDS".equalsIgnoreCase(getIntent().getAction())){
                        loadLoveBooks();
                    }else if ("ACTION_MY_FAVORITIES".equals(currentIntent().getAction())) {
                        setEmptyViewParam(R.drawable.without_icon_user_cloud_bf, "收藏夹空空如也",
                                "进入书籍详情页,收藏一下,先码后看", false);
                        addEmptyView(container);
                    }else {
                        setEmptyViewParam("抱歉o(╯□╰)o", "还没有相关内容哟");
                        addEmptyView(container);
                    }

                }

                adapter.notifyDataSetChanged();
                return;
            }

            if(pageNo==1){
                adapter.clearItems();
            }

            // Only a non-empty page advances currentPage.
            currentPage=pageNo;

            boolean isFav = ("ACTION_MY_FAVORITIES".equals(currentIntent().getAction()));
            // count is the book's index within this page, so ad rows go before books 0, 5, 10 and
            // so on; 12 books get up to 3 ad rows, and each page restarts the count, while
            // addAdToList adds nothing without a loaded ad or ad view.
            int count=0;
            for (Book book : books) {
                // 每5本书前插入一条广告
                if(count%5==0){
                    addAdToList();
                }

                // Favorites rows get the selection listener and start editable when delete mode is
                // on; other rows are plain.
                if (isFav) {
                    adapter.addItem(book,
                            new BookListViewHolder(isDeleteMode(), false),selectionListener);
                } else {
                    adapter.addItem(book, new BookListViewHolder(false, false));
                }
                count++;
            }

            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Fills an empty search result with recommended books, copying each item into a new Book with
     * ID, title, author, cover and description, and only the first tag and first category;
     * currentPage is set to 1.
     */
    private void loadLoveBooks(){
        new BookListByUserLoveTask(this){
            @Override
            protected void onSuccess(Object result) throws Exception {
                List<Book> list = (List<Book>) result;
                handleLoveBooks(list);
            }

            protected void handleLoveBooks(List<Book> list) throws Exception {
                super.onSuccess(list);
                if(adapter==null){
                    return;
                }

                if(list==null||list.size()==0){
                    adapter.notifyDataSetChanged();
                    return;
                }
                BookListActivity.this.currentPage=1;

                for(Book item:list){
                    Book b=new Book();
                    b.setBookID(item.getId());
                    b.setBookTitle(item.getTitle());
                    b.setBookAuthor(item.getAuthor());
                    b.setBookCoverURL(item.getImg());
                    b.setBookDesc(item.getDesc());

                    List<String> tags=item.getTags();
                    if (tags!=null&&tags.size()>0){
                        b.setTags(tags.get(0));
                    }

                    List<String> categories=item.getCategories();
                    if (categories!=null&&categories.size()>0){
                        b.setCategoryName(categories.get(0));
                    }

                    adapter.addItem(b, new BookListViewHolder(false, false));
                }

                adapter.notifyDataSetChanged();

            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs whether or not books came back and shows the empty view with the not-found
                // title and the hint text above the recommendations.
                super.onFinally();
                emptyView.setVisibility(View.VISIBLE);
                emptyTitleText.setText("抱歉，没找到你要的书哦 \u2299\ufe3f\u2299");
                emptyHintText.setText("猜你喜欢");
                emptyHintText.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Builds a statistics record for this list page with its parent page and current title; action
     * parameters, when given, are stored as JSON via Gson, such as a map with source, number and
     * adID.
     */
    private StatRecord createPageEvent(StatAction action,Object actionParams,String target){
        StatRecord fer= StatRecord.getNewInstance();
        fer.setPage(PageKey.pub_book_list.name());
        fer.setParentPage(getParentPage());
        fer.addParamForPage(buildPageParams());
        fer.setAction(action.name());
        if(actionParams!=null){
            fer.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        fer.setTarget(target);
        return fer;
    }


    /**
     * Has no title entry when there is no action bar config yet.
     */
    private Map<String,Object> buildPageParams(){
        Map<String,Object> map=new HashMap<>();
        ActionBarConfig config= getActionBarMenu();
        if(config!=null){
            map.put("title",config.getTitle());
        }
        return map;
    }

    /**
     * Last range passed from onScroll, as list positions that include header views.
     */
    private int scrollFirstPos = -1;
    private int scrollLastPos = -1;

    /**
     * Range reported last time; reportVisibleItems skips positions inside it.
     */
    private int reportedFirst=-1;
    private int reportedLast=-1;

    /**
     * Titles of ad rows already reported as viewed; ads sharing a title are reported once.
     */
    private ArrayList<String> shownAdTitles = new ArrayList<>();

    /**
     * Keys of the form view_ plus the book ID for books already reported, so a book is reported
     * once per activity even after scrolling away and back.
     */
    private volatile Map<String,String> reportedKeys=new HashMap<>();

    /**
     * Turns list positions into adapter indices by subtracting header views and reports only
     * indices outside the previous range; with 1 header, previous range 0 to 8 and new range 3 to
     * 11, indices 2 to 10 are checked and only 8, 9 and 10 are new.
     */
    private void reportVisibleItems(int start,int end){

        if(this.reportedFirst==start && this.reportedLast==end){
            return;
        }

        // A repeated range, an empty adapter or a negative start reports nothing; errors on a
        // single row are printed and the loop goes on.
        if(adapter.getCount()==0){
            return;
        }

        if(start<0){
            return;
        }

        int listHeaderCount=listView.getHeaderViewsCount();
        int last=end-listHeaderCount;

        for(int i=start-listHeaderCount;i<=last && i<adapter.getCount();i++){
            if(i<reportedFirst-listHeaderCount||i>reportedLast-listHeaderCount||i<0){
                try{
                    ListItem<AdapterItem,BookListViewHolder> item=adapter.getItem(i);
                    AdapterItem adapterItem=item.getData();
                    if(adapterItem instanceof Book){
                        reportBookView((Book)adapterItem);
                    }else if(adapterItem instanceof AdvItem){

                        String adTitle = ((AdvItem)adapterItem).getDavTitle();
                        if(!shownAdTitles.contains(adTitle) ) {
                            // 如果该曝光没有上报过
                            HashMap<String, Object> map = new HashMap<>();
                            // 声明来源
                            map.put("source", adType);
                            // The ad view record carries the ad type label as source, the adapter
                            // index as number and, once an ad has been presented, its ad ID.
                            map.put("number", i);
                            if (presentedAd!=null){
                                // 声明广告ID
                                map.put("adID", presentedAd.getAdId());
                            }

                            AdStatHelper.addToDB(createPageEvent(StatAction.view, map, "列表信息流（书库）"));
                            shownAdTitles.add(adTitle);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        this.reportedFirst=start;
        this.reportedLast=end;

    }

    private void reportBookView(Book book){

        try{
            StatAction action=StatAction.view;
            // The key joins the action name and book ID, which is how isReported and markReported
            // tell books apart.
            String k=action.name()+"_"+book.getBookID();
            if(!isReported(k)){
                StatRecord fer= createPageEvent(action,null,"书籍_item");
                fer.addParamForAction(book.buildParamsMap());
                AdStatHelper.addToDB(fer);
                markReported(k);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void markReported(String k){
        reportedKeys.put(k, "-");
    }

    private boolean isReported(String k){
        return reportedKeys.containsKey(k);
    }

    /**
     * Ensures the first intent load runs once, whichever of loadAd's early returns or ad callbacks
     * reaches it first.
     */
    private boolean initialLoad = true;

    private void applyInitialIntent() {
        if (initialLoad) {
            loadForIntent(getIntent());
            initialLoad = false;
        }
    }

    /**
     * Appends an ad row only when the ad yields a view, and records the new row's index, the row
     * count before adding, under the ad's image URL for click reports.
     */
    private void addAdToList(){

        if(bookAd==null){
            return;
        }

        AdvItem adv=new AdvItem();

        // The native response may be null; the view is still requested with it, and nothing is
        // added when no view comes back.
        NativeAdResponse nativeAdResponse = bookAd.getAdvertEntity(tag + "_addAdToList()", null);
        String url = null;
        if (nativeAdResponse != null) {
            url = nativeAdResponse.getImageUrl();
            adv.setDavTitle(nativeAdResponse.getTitle());
        }

        View adView=bookAd.getAdvertEntityView(listView,nativeAdResponse);

        if(adView!=null){
            int adIndex = adapter.getCount();
            adv.setAdvView(adView);
            adapter.addItem(adv,new BookListViewHolder());
            bookAd.show(adView, nativeAdResponse);

            if (StringUtil.isNotEmpty(url))
                adPositions.put(url,adIndex);
        }


    }

    /**
     * Null until loadAd creates it; addAdToList does nothing while it is null.
     */
    private ADRunnable bookAd ;

    /**
     * Ad type label set when an ad is presented and sent as source in ad view and click records.
     */
    private String adType;
    private void loadAd(){
        // Shows a progress dialog, then starts the list load at once when an ad already exists or
        // the ad config, book-list positions or ad type are missing; otherwise it creates the ad
        // and lets the present or fail callback start the list load.
        showProgressDialog("");

        if (bookAd != null) {
            applyInitialIntent();
            Logger.e(adLogTag, "bookAdManager != null");
            return;
        }

        AdConfig posResult = UserManager.getAdPosResult();

        if (posResult == null) {
            applyInitialIntent();
            Logger.e(adLogTag, "posResult == null");
            return;
        }

        AdPositionList lst = posResult.getBookListAd();

        if(lst==null ){
            applyInitialIntent();
            Logger.e(adLogTag, "AdvPosLst == null");
            return;
        }

        if(lst.getApLst()==null||lst.getApLst().size()==0){
            applyInitialIntent();
            Log.e(adLogTag, "getApLst == null");
            return;
        }

        AdPositionList.CalcResult fr = AdConfig.getAdvTypeByClassifyDetail();

        if(fr==null||fr.getAdvPos()==null){
            applyInitialIntent();
            Logger.e(adLogTag,"AdvType unkown.");
            return;
        }

        bookAd = new AdvProxyByBookLst(this,"列表信息流（书库）",PageKey.pub_book_list);

        ((AdvProxyByBookLst) bookAd).initAd(tag);


        // Presenting and failing both call applyInitialIntent, so the list loads whatever the ad
        // outcome; clicks are reported with the ad's list position.
        bookAd.setCallback(new ADCallback() {
            @Override
            public void onAdPresent(PresentModel presentModel) {
                adType = GuideActivity.getAdTypeLabel(bookAd.getAdvType());
                applyInitialIntent();

                Object obj = presentModel.getData();
                NativeAdResponse item = null;
                if (obj instanceof NativeAdResponse) {
                    item = ((NativeAdResponse) obj);
                }

                onAdPresented(presentModel, item);

                Log.e("loadTopLeftYYAd", "tt suc");
            }

            @Override
            public void onAdFailed(FailModel failModel) {
                applyInitialIntent();
                Log.e("loadTopLeftYYAd", "tt failed");
            }

            @Override
            public void onAdClick(ClickModel clickModel) {

                Object obj = clickModel.getData();
                NativeAdResponse item = null;
                if (obj instanceof NativeAdResponse) {
                    item = (NativeAdResponse) obj;
                }

                reportAdClick(clickModel, item);
            }

            @Override
            public void onAdDismissed(DismissModel dismissModel) {

            }
        });


        bookAd.load();

    }

    private PresentModel presentedAd = null;

    private void onAdPresented(PresentModel model, NativeAdResponse item) {
        // Keeps the last presented ad so view reports can include its ID.
        presentedAd = model;
    }

    private void reportAdClick(ClickModel model, NativeAdResponse item) {
        // number is added only when the click carries a native response, and is null if that image
        // URL was never recorded in adPositions.
        HashMap<String,Object> map = new HashMap<>();
        map.put("source", adType);
        map.put("adID", model.getAdId());
        if(item!=null) {
            // 上报广告在列表中的位置
            String imageUrl = item.getImageUrl();
            map.put("number", adPositions.get(imageUrl));
        }

        AdStatHelper.addToDB(
                createPageEvent(StatAction.click, map, "列表信息流（书库）")
        );
    }

    /**
     * Maps an ad image URL to the adapter index of its row; a later row with the same URL
     * overwrites the entry.
     */
    private HashMap<String, Integer> adPositions = new HashMap<>();

    private String adLogTag = "loadBookListAd";


}
