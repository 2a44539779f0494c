/*
 * Shows a paged, pull-to-refresh list of books and mixes native ads into it. It records view and
 * click statistics for the rows. The launching Intent's action picks what the list shows: the
 * static factories fill the extras, and resolveSource turns the action and extras into the source
 * object that BookShelfLoadTask receives. loadAd holds back the first page load until the ad proxy
 * reports success or failure, or until it finds there is no ad setup. The refresh callbacks and
 * the task callbacks share the paging state (currentPage, isLoading, isLastPage). For collected
 * books, the first action-bar button's tag switches between edit and delete modes, and
 * selectedBooks drives a batch delete followed by a reload of page one.
 */
package com.pelverix.activity;

import com.pelverix.model.Book;

import app.stat.StatRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.AdStatHelper;
import analytics.StatEvent;

import app.stat.PageKey;
import app.stat.PageStat;
import app.stat.StatAction;

import ad.model.AdConfig;
import ad.model.AdPositionList;

import app.ui.holder.BookListViewHolder;
import holder.FindTagViewHolder;

import dialog.ChoiceClickListener;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.NewBookListAdapter;
import com.pelverix.adt.AdvProxyByBookLst;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.AdvItem;
import com.pelverix.model.BookListPage;
import com.pelverix.model.LandInfo;
import com.pelverix.task.BookShelfLoadTask;
import com.pelverix.task.DeleteBookTask;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserManager;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import scroll.ScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

import types.AccountTarget;
import types.CollectedType;
import types.ReqType;
import types.FindTagSource;
import types.TagTarget;

/**
 * Registers itself on its own list for item clicks, top and bottom refresh, and scroll callbacks.
 */
public class NewBookListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener, ScrollListener {

    @InjectView(R.id.fg_book_list_container)
    ViewGroup container;

    @InjectView(R.id.fg_book_list_all_base_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_bottom_suspension_button)
    View suspensionButton;// 置顶按钮

    @InjectView(R.id.fg_book_list_find_tag_layout)
    LinearLayout findTagLayout;// 找书神器的tag布局

    @InjectView(R.id.fg_book_list_find_tag_desc)
    TextView findTagDesc;

    @InjectView(R.id.fg_book_list_find_tag_reset)
    TextView findTagReset;

    /**
     * Created in onCreate and destroyed in onDestroy. It holds both book rows and ad rows, so
     * adapter positions count ads as well as books.
     */
    private NewBookListAdapter adapter;

    /**
     * Read from the keyWord extra. The base factories put their type argument there and the tag
     * factory puts its title there. It feeds the load task, the find-tag description and the
     * landing sf map.
     */
    private String keyWord;

    /**
     * Set by resolveSource to a ReqType, AccountTarget, IndexBuilder, CollectedType or TagTarget,
     * depending on the action, and stays null for any other action. Its runtime type, tested with
     * instanceof FindTagSource, picks the find-tag statistics paths.
     */
    private Object source;

    // 尾部无更多的布局
    private LinearLayout noMoreLayout;
    // 新的广告赋值和展示。
    private String adSource;
    /**
     * Stays null when loadAd finds no usable ad configuration, and then addAdToList inserts
     * nothing.
     */
    private ADRunnable adRunnable;
    /**
     * Holds the resolved title put in by buildActionBar and is attached to the page-view and book
     * statistics records.
     */
    private final Map<String,Object> pageParams= new HashMap<>();

    /**
     * One past the last visible position from the latest onScroll; reset to -1 on top refresh.
     */
    private int scrollEnd = -1;

    // 当前屏幕可显示的最小和最大position
    private int firstVisible = -1;
    /**
     * Together with firstVisible, this is the window already reported. When both are -1, nothing
     * is excluded, so the next report checks every position it is given.
     */
    private int lastVisible = -1;
    // 已上报的列表项，用于避免重复上报
    private Map<String,String> reportedItems = new HashMap<>();
    //已上报的广告标题
    private ArrayList<String> reportedAdTitles = new ArrayList<>();
    /**
     * Copied from BookListPage.isEnd on each non-null page. It blocks onBottomRefresh and shows
     * the no-more footer.
     */
    private boolean isLastPage = false;
    // 是否正在加载中
    private boolean isLoading = false;
    // 当前已加载到第几页
    private int currentPage = 1;

    /**
     * All three VIP factories go through createBaseIntent and differ only in the action.
     * resolveSource maps ACTION_VIP_ZONE to AccountTarget.fromType(index), while the two channel
     * actions ignore the index and use a fixed IndexBuilder index.
     */
    public static Intent createVipZoneIntent(Context context,int index,String type,String title){
        Intent intent=createBaseIntent(context, index, type, title);
        intent.setAction("ACTION_VIP_ZONE");
        return intent;
    }
    public static Intent createVipChannelMoreIntent(Context context, String type, String title) {
        Intent vipChannelIntent = createBaseIntent(context, 0, type, title);
        vipChannelIntent.setAction("ACTION_VIP_CHANNEL_MORE");
        return vipChannelIntent;
    }
    public static Intent createVipChannelRankIntent(Context context, String type, String title) {
        Intent vipChannelIntent = createBaseIntent(context, 0, type, title);
        vipChannelIntent.setAction("ACTION_VIP_CHANNEL_RANK");
        return vipChannelIntent;
    }

    /**
     * 书籍详情做为进入页面
     * @param context 上下文
     * @return 意图对象
     */
    public static Intent createBookDetailIntent(Context context,int index,String type,String title){
        Intent intent=createBaseIntent(context,index,type,title);
        intent.setAction("ACTION_BOOK_DETAIL");
        return intent;
    }

    /**
     * 收藏书籍
     * @param context 上下文
     */
    public static Intent createBookCollectedIntent(Context context,int index,String title){
        // Passes an empty type, so keyWord is empty for collected lists. The action also adds the
        // edit button and enables delete mode.
        Intent intent=createBaseIntent(context,index,"",title);
        intent.setAction("ACTION_BOOK_COLLECTED");
        return intent;
    }

    /**
     * 书籍标签
     * @param context 上下文
     */
    public static Intent createBookTagIntent(Context context,String index,String title){
        // Unlike createBaseIntent, this stores the tag as a string under typeValueStr and reuses
        // the title as keyWord, so typeValue is absent and reads as -1.
        Intent intent=new Intent(context,NewBookListActivity.class);
        intent.putExtra("typeValueStr",index);
        intent.putExtra("keyWord",title);
        intent.putExtra("title",title);
        intent.setAction("ACTION_BOOK_TAG");
        return intent;
    }
    /**
     * Stores index as the int extra typeValue, which resolveSource reads with a default of -1, and
     * stores type as keyWord.
     */
    private static Intent createBaseIntent(Context context, int index, String type, String title) {
        Intent intent=new Intent(context, NewBookListActivity.class);
        intent.putExtra("typeValue",index);
        intent.putExtra("keyWord",type);
        intent.putExtra("title",title);
        return intent;
    }

    /**
     * 根据当前的Action来生成对应的数据源
     */
    private void resolveSource() {
        String action = getIntent().getAction();
        keyWord = getIntent().getStringExtra("keyWord");
        int typeVal= getIntent().getIntExtra("typeValue",-1);

        // Each action maps to one source type. For example, ACTION_BOOK_DETAIL with typeValue 3
        // gives ReqType.fromType(3). An action not listed in these branches leaves source null.
        if("ACTION_BOOK_DETAIL".equals(action)){
            source = ReqType.fromType(typeVal);
        }else if("ACTION_VIP_ZONE".equals(action)){
            source = AccountTarget.fromType(typeVal);
        }else if("ACTION_VIP_CHANNEL_MORE".equals(action)){
            source = NewBookListActivity.IndexBuilder.create().setIndex(0);
        }else if("ACTION_VIP_CHANNEL_RANK".equals(action)){
            source = NewBookListActivity.IndexBuilder.create().setIndex(1);
        }else if("ACTION_BOOK_COLLECTED".equals(action)){
            source=CollectedType.fromType(typeVal);
        }else if("ACTION_BOOK_TAG".equals(action)){
            String tag=getIntent().getStringExtra("typeValueStr");
            source=new TagTarget(tag);
        }
    }



    @Override
    protected ActionBarConfig onActionBarCreate() {
        // The bar is built before the source is resolved. onCreate tests source only after
        // super.onCreate returns, so it depends on this callback having run by then.
        ActionBarConfig actionBarConfig = buildActionBar(getIntent());
        resolveSource();
        return actionBarConfig;
    }

    /**
     * 构造当前Intent所需的ActionBar配置对象
     * @param intent 意图对象
     * @return ActionBar配置对象
     */
    private ActionBarConfig buildActionBar(Intent intent) {
        String title = intent.getStringExtra("title");
        // A missing or empty title falls back to a fixed default, and that same string is stored
        // in pageParams.
        if (StringUtil.isEmpty(title)) {
            title = "其它";
        }
        ActionBarConfig config = getActionBarMenu();
        ActionBarConfig.ActionBarItem actionBarItem=null;
        // getAction is dereferenced directly, so any intent reaching this point needs an action.
        // Each factory in this class sets one.
        if (intent.getAction().equals("ACTION_BOOK_COLLECTED")) {
            TextView textView = createEditButton();
            actionBarItem = new ActionBarConfig.ActionBarItem(textView);
            actionBarItem.setClickable(true);
        }
        if (config == null) {
            config = new ActionBarConfig(title);
            if(actionBarItem!=null){
                List<ActionBarConfig.ActionBarItem> defaultItems = new ArrayList<ActionBarConfig.ActionBarItem>();
                defaultItems.add(actionBarItem);
                config.setItems(defaultItems);
            }
        } else {
            // An existing config is reused. Its items are cleared so only the edit button, if any,
            // remains, and its title view text is set directly as well.
            config.removeAllItems();
            config.setTitle(title);
            TextView titleTextView=config.getTitleView();
            if(titleTextView!=null){
                titleTextView.setText(title);
            }
            if(actionBarItem!=null){
                config.addItemView(actionBarItem);
            }
        }
        pageParams.put("title",title);
        return config;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        // Only the first action-bar item reacts, and its tag picks the step. Edit turns on edit
        // mode in every row and retags the button as delete; delete opens the confirmation dialog.
        if (v == getActionBarMenu().getChildItemView(0)) {//如果编辑按钮被点击,切换删除模式
            String action = ((TextView) v).getTag().toString();
            if (action.equals(BookListActivity.ActionBarAction.edit.name())) {//编辑模式
                for (ItemHolder itemHolder : adapter.getItemHolders()) {
                    BookListViewHolder vh = (BookListViewHolder) itemHolder.getHolder();
                    vh.setEditMode(true);
                }
                adapter.notifyDataSetChanged();
                switchToDeleteMode();
            } else if (action.equals(BookListActivity.ActionBarAction.delete.name())) {//删除模式
                showDeleteConfirm();
            }
        }
    }

    @Override
    protected void onGoBack() {
        boolean deleteMode = isDeleteMode();
        // For the collected list in delete mode, back leaves delete mode instead of closing the
        // screen. It resets the button, empties the selection and unselects every book row.
        if ("ACTION_BOOK_COLLECTED".equals(getIntent().getAction()) && deleteMode) {
            switchToEditMode();
            selectedBooks.clear();
            for (ItemHolder itemHolder : adapter.getItemHolders()) {
                if (itemHolder.getHolder() instanceof BookListViewHolder) {
                    BookListViewHolder vh = (BookListViewHolder) itemHolder.getHolder();
                    vh.setEditMode(false);
                    vh.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            super.onGoBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The footer is attached first so that noMoreLayout exists before any load's onFinally
        // toggles it.
        initFooter();
        adapter = new NewBookListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // Scrolls back to the top and hides the button at once. onScroll shows it again once the
        // first visible item passes position 5.
        suspensionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
                suspensionButton.setVisibility(View.GONE);
            }
        });
        ArrayList<ScrollListener> listeners = new ArrayList<ScrollListener>();
        listeners.add(this);
        listView.setOnScrollStateChangedListenerList(listeners);

        // Find-tag mode shows the chosen tags with keyWord's commas replaced by plus signs, so a,b
        // is shown as 已选择：a+b.
        if(source instanceof FindTagSource){
            findTagReset.setOnClickListener(this);
            findTagLayout.setVisibility(View.VISIBLE);
            findTagDesc.setText("已选择："+keyWord.replace(",","+"));
        }

        if(source instanceof FindTagSource){
            // The page view is recorded once per creation. On find-tag lists the page name is
            // overridden in place of the class name.
            AdStatHelper.addToDB(createStatEvent(StatAction.view, PageKey.page_self.name(), null,pageParams)
                    .setPage("找书神器")
                    .addPageHistoryMap(getPageHistoryMap()));
        }else {
            AdStatHelper.addToDB(createStatEvent(StatAction.view, PageKey.page_self.name(), null,pageParams)
                    .addPageHistoryMap(getPageHistoryMap()));
        }
        // Books are not loaded directly here; loadAd decides when the first page load starts.
        loadAd();
    }

    private void initFooter() {
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_list_no_more_layout, null);
        noMoreLayout = (LinearLayout) footer.findViewById(R.id.footer_list_no_more_root_layout);
        listView.addFooterView(footer);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_all;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onRetryButtonClick() {
        // Retry reloads page one with the progress dialog. It is reached through the retry view
        // that a failed first page adds.
        loadBooks(true, 1);
    }

    @Override
    public void onTopRefresh() {
        // Skipped while a load is running. Clearing the window makes the next report recheck every
        // visible row, but reportedItems and reportedAdTitles keep their entries, so books and ads
        // already reported are not sent again.
        if(isLoading) return;
        firstVisible=-1;
        lastVisible=-1;
        scrollEnd=-1;
        loadBooks(false, 1);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns false when the last page has been loaded or a load is running; otherwise it asks
        // for currentPage+1. For example, once page 2 has loaded, the next call loads page 3.
        // currentPage only advances when a page actually brings books.
        if(isLastPage || isLoading){
            return false;
        }
        int mode = currentPage+1;
        loadBooks(false, mode);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int index=position;
        // List positions include header views. They are shifted to adapter indices, and anything
        // outside 0..count-1, such as the footer, is ignored.
        index-=listView.getHeaderViewsCount();
        if(index<0 || index>adapter.getCount()-1){
            return;
        }
        ItemHolder itemHolder = adapter.getItemHolder(index);
        if (itemHolder == null) {
            return;
        }
        Object data=itemHolder.getData();
        // Only rows whose data is a Book react here.
        if (data instanceof Book) {
            final Book book= (Book) data;
            if(source instanceof FindTagSource){
                AdStatHelper.addToDB(createStatEvent(StatAction.click,"书籍_item",book.buildParamsMap(), pageParams)
                        .setPage("找书神器"));
            }else {
                AdStatHelper.addToDB(createStatEvent(StatAction.click,"书籍_item",book.buildParamsMap(), pageParams));
            }

            // In delete mode a tap toggles the row's selection and mirrors it into selectedBooks,
            // keyed by book id, instead of opening the book.
            if (isDeleteMode() && itemHolder.getHolder() instanceof BookListViewHolder) {
                BookListViewHolder booksListViewHolder= (BookListViewHolder) itemHolder.getHolder();
                booksListViewHolder.setSelected(!booksListViewHolder.isSelected());
                adapter.notifyDataSetChanged();
                if (booksListViewHolder.isSelected()) {
                    selectedBooks.put(book.getId(), book);
                } else {
                    selectedBooks.remove(book.getId());
                }
            } else {
                String action=getIntent().getAction();
                // Find-tag lists open the book through LandTypeRouter with one parameter, the book
                // id, showing a progress dialog while it loads and a toast on error. Other lists
                // open BookDetailsActivity and forward any sf event this intent carries.
                if (StringUtil.isNotEmpty(action)&& action.equalsIgnoreCase("ACTION_FIND_TAG")){
                    LandInfo landInfo = new LandInfo();
                        /*sf参数*/
                    landInfo.setSf(StatEvent.createTitleMap("89",keyWord));
                        /*跳转参数*/
                    landInfo.setLandType(30);
                    landInfo.setParam1(book.getId());
                    landInfo.setParamCount(1);
                    LandTypeRouter.dispatchLandWithListener(this, landInfo, new LandTypeRouter.LoadingListener() {
                        @Override
                        public void showLoading() {
                            NewBookListActivity.this.showProgressDialog("");
                        }

                        @Override
                        public void showError(String msg) {
                            ToastUtil.show(NewBookListActivity.this, msg);
                        }

                        @Override
                        public void hideLoading() {
                            NewBookListActivity.this.closeProgressDialog();
                        }
                    });
                }else {
                    Intent it = BookDetailsActivity.buildBookIntent(this, book.getId(), book.getTitle(),getClass().getSimpleName());
                    StatEvent statEvent=getSfByIntent();
                    if(statEvent!=null){
                        putSfToIntent(statEvent,it);
                    }
                    startActivity(it);
                }

            }
        }
    }

    @Override
    public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Shows the back-to-top button only once more than five items have scrolled past. For
        // example, firstVisibleItem 6 shows it and 5 hides it.
        if (firstVisibleItem > 5) {
            if (suspensionButton.getVisibility() != View.VISIBLE) {
                suspensionButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (suspensionButton.getVisibility() != View.GONE) {
                suspensionButton.setVisibility(View.GONE);
            }
        }
        // scrollEnd is exclusive, so the reported range ends at scrollEnd-1. For example, first
        // item 4 with 7 visible reports 4..10.
        scrollEnd = firstVisibleItem + visibleItemCount;
        reportVisibleItems(firstVisibleItem,scrollEnd-1);
    }

    /**
     * Sends view events only for positions that came on screen since the last call, then stores
     * the new window as already reported.
     */
    private void reportVisibleItems(int start,int end){
        try {
            if(adapter.getCount()<=0){
                return;
            }
            if((firstVisible==start) && (lastVisible==end)){// 没变化，不处理了
                return;
            }
            for(int i=start;i<=end;i++){
                // Positions inside the previous window are skipped. For example, with a previous
                // window of 3..8 and a new one of 5..10, only 9 and 10 are examined.
                if((i<firstVisible) || (i>lastVisible)){// 没上报的要上报
                    if(i>=adapter.getCount()){
                        continue;// 有效性检查
                    }
                    ItemHolder item = adapter.getItemHolder(i);
                    if(item.getData() instanceof Book){
                        Book book= (Book) item.getData();
                        // Books are deduplicated by id for the life of the activity and ads by
                        // title, so a row that scrolls off and back on is not reported twice.
                        String bookUnique ="书籍_item_"+book.getId();
                        if(!reportedItems.containsKey(bookUnique)){
                            if(source instanceof FindTagSource){
                                AdStatHelper.addToDB(createStatEvent(StatAction.view,"书籍_item",book.buildParamsMap(), pageParams).setPage("找书神器"));
                            }else {
                                AdStatHelper.addToDB(createStatEvent(StatAction.view,"书籍_item",book.buildParamsMap(), pageParams));
                            }
                            reportedItems.put(bookUnique,"");
                        }
                    }else if (item.getData() instanceof AdvItem){
                        String title = ((AdvItem) item.getData()).getDavTitle();
                        if(!reportedAdTitles.contains(title)){
                            HashMap<String,Object> map = new HashMap<>();
                            map.put("source",adSource);
                            // number is the scanned position. adID is added from the last
                            // presented ad model when there is one.
                            map.put("number",i);
                            if(adModel!=null){
                                map.put("adID",adModel.getAdId());
                            }
                            AdStatHelper.addToDB(createStatEvent(StatAction.view,"列表信息流（书库）",map, getCurPageParams()));
                            reportedAdTitles.add(title);
                        }
                    }
                }
            }
            firstVisible=start;
            lastVisible=end;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through onGoBack so that delete mode can be left without closing the
        // screen. Repeat events from a held key are passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is destroyed before the ad proxy. Exceptions while destroying the proxy are
        // printed and swallowed.
        if(adapter!=null){
            adapter.destroy();
        }
        if(adRunnable!=null){
            try {
                adRunnable.destroy();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollStateChanged(ViewGroup view, int scrollState) {

    }


    /**
     * mode is the page number handed to BookShelfLoadTask: page 1 replaces the list and higher
     * pages append to it. The isLoading flag set here is cleared only in onFinally.
     */
    private void loadBooks(boolean showLoading, final int mode) {
        if(isLoading){
            return;
        }
        isLoading = true;
        if(showLoading){
            showProgressDialog("");
        }
        new BookShelfLoadTask(NewBookListActivity.this, source,keyWord, mode) {
            @Override
            protected void onSuccess(Object bookPage) throws Exception {
                handlePage((BookListPage) bookPage);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a failed first page gets a retry view; a failed later page keeps the rows
                // already shown.
                if (getMode() == 1) {
                    addRetryView(container,e);
                }

            }
            protected void handlePage(final BookListPage page) throws Exception {
                // The base success handling is called here, from handlePage, rather than in the
                // onSuccess override.
                super.onSuccess(page);
                if (adapter == null) {
                    return;
                }

                // A null page returns before isLastPage or currentPage change.
                if (page == null) {

                    return;
                }
                isLastPage = page.isEnd();
                // Page 1 clears the rows and the selection, which also drops ad rows inserted
                // before.
                if (getMode() == 1) {
                    adapter.clearItems();
                    selectedBooks.clear();
                }

                List<Book> books = page.getBooks();
                if (books == null || books.size() ==0) {
                    // An empty first page shows the empty view and hides the edit button. An empty
                    // later page only refreshes the list, leaving currentPage as it was.
                    if (getMode() == 1) {
                        setEmptyViewParam(R.drawable.without_icon_user_cloud_bf, "暂无内容哦", "",false);
                        addEmptyView(container);
                        hideEditButton();
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
                removeEmptyView();
                removeRetryView();
                currentPage=getMode();
                int index = 0;
                for (Book o : books) {
                    // An ad row is attempted before books 0, 5, 10 and so on of each page. For
                    // example, 12 books get up to three ads, each added only if the proxy returns
                    // a view.
                    if(index % 5 == 0){
                        addAdToList();
                    }
                    // The row holder depends on the action. Collected books get a selectable
                    // holder that starts in the current delete mode, find-tag books get a tag
                    // holder, and others get the adapter's default.
                    if (NewBookListActivity.this.getIntent().getAction().equals("ACTION_BOOK_COLLECTED")) {
                        adapter.addItem(o, new BookListViewHolder(isDeleteMode(), false), selectionListener);
                    } else if(NewBookListActivity.this.getIntent().getAction().equalsIgnoreCase("ACTION_FIND_TAG")) {
                        adapter.addItem(o, new FindTagViewHolder(getKey()));
                    }else {
                        adapter.addItem(o,null);
                    }
                    index ++;
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // After page 1, the visible rows are reported from a runnable posted to the list,
                // because no scroll event may follow the reload.
                if (getMode() == 1) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            reportVisibleItems(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
                        }
                    });
                }
                if (isLastPage) {
                    noMoreLayout.setVisibility(View.VISIBLE);
                } else {
                    noMoreLayout.setVisibility(View.GONE);
                }
                // Clearing isLoading here releases the guard in loadBooks and in both refresh
                // callbacks. Both refresh indicators are then stopped.
                isLoading = false;
                closeProgressDialog();
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
            }
        }.execute();
    }
    /**
     * 隐藏书籍编辑按钮
     */
    private void hideEditButton(){
        // Only the collected list has an edit button to hide.
        if(getIntent().getAction().equals("ACTION_BOOK_COLLECTED") ){//没有书籍时隐藏编辑按钮
            if (getActionBarMenu() != null && getActionBarMenu().getChildItemView(0) != null) {
                getActionBarMenu().getChildItemView(0).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Insertion-ordered and keyed by book id, so selecting the same book twice keeps one entry.
     */
    Map<String, Book> selectedBooks = new LinkedHashMap<String, Book>();//存放选中,进入删除模式要删除的书

    /**
     * Passed only to the collected list's BookListViewHolder rows. It reads the holder's selected
     * state as it is at call time and syncs selectedBooks with it.
     */
    private ItemActionListener selectionListener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder origin, View target, int... desc) {
            BookListViewHolder vh = (BookListViewHolder) origin.getHolder();
            boolean isSelected = vh.isSelected();
            Book book = (Book) origin.getData();
            if (isSelected) {
                selectedBooks.put(book.getId(),book);
            } else {
                selectedBooks.remove(book.getId());
            }
        }
    };

    private void showDeleteConfirm() {
        // An empty selection shows a toast instead of opening the dialog.
        if (selectedBooks == null || selectedBooks.size() == 0) {
            ToastUtil.show(NewBookListActivity.this, "请选择要删除的书籍");
            return;
        } else {
            showChoiceDialog(NewBookListActivity.this, "删除提示", "是否确认删除当前书籍?", null, new ChoiceClickListener.ChoiceDialogListener() {
                @Override
                public void onOK(Bundle data) {
                    // Starts one DeleteBookTask per selected id. The button stays disabled until
                    // the selection empties.
                    showDeletingProgress();
                    Set<String> bookIds = selectedBooks.keySet();
                    for (String bookId : bookIds) {
                        deleteBook(false,bookId);
                    }
                }

                @Override
                public void onCancel(Bundle data) {

                }

            });
        }
    }
    /**
     * 删除书籍
     */
    private void deleteBook(boolean isToast,String bookId){
        // isToast chooses the task's last argument, 1 or 2, and the batch path passes false. Each
        // task's onFinally removes its id; when the map becomes empty, the button returns to edit
        // and page one is reloaded.
        DeleteBookTask task = new DeleteBookTask(NewBookListActivity.this,bookId,1,isToast?1:2) {
            @Override
            protected void onFinally() throws RuntimeException {
                selectedBooks.remove(getBookID());
                if(selectedBooks.size()==0){
                    switchToEditMode();
                    loadBooks(false,1);
                }
            }
        };
        task.execute();
    }
    /**
     * Set to false after the first loadBooks from loadDataOnce, so the ad callbacks and the early
     * returns in loadAd start the first page at most once.
     */
    private boolean firstLoad=true;

    private TextView createEditButton() {
        // The tag is set to the enum constant itself. onActionBarClick compares its toString with
        // the constant's name, while the later mode switches store the name string.
        TextView btn = getTopTextView("编辑", 16);
        btn.setTag(BookListActivity.ActionBarAction.edit);
        btn.setTextColor(ThemeUtil.getTopTextColor());
        return btn;
    }

    private void switchToDeleteMode() {
        TextView btn = (TextView) getActionBarMenu().getChildItemView(0);
        // Tagging the button as delete is exactly what isDeleteMode checks.
        btn.setTag(BookListActivity.ActionBarAction.delete.name());
        btn.setText("删除");
    }

    private void showDeletingProgress() {
        showProgressDialog("请稍后...");
        TextView btn = (TextView) getActionBarMenu().getChildItemView(0);
        btn.setEnabled(false);
    }


    private void switchToEditMode() {
        // Also closes any progress dialog, including the one from showDeletingProgress.
        closeProgressDialog();
        TextView btn = (TextView) getActionBarMenu().getChildItemView(0);
        btn.setTag(BookListActivity.ActionBarAction.edit.name());
        btn.setText("编辑");
        btn.setEnabled(true);
    }

    private boolean isDeleteMode() {
        // Having no action bar or no first item counts as not being in delete mode.
        if (getActionBarMenu() == null) return false;
        View ele = getActionBarMenu().getChildItemView(0);
        if (ele == null) return false;
        Object tag = ele.getTag();
        if (tag != null && tag.toString().equalsIgnoreCase(BookListActivity.ActionBarAction.delete.name())) {
            return true;
        }
        return false;
    }

    private StatRecord createStatEvent(StatAction action,String target,Object actionParams, Map<String,Object> pageParams){
        // The page is the class name unless a caller overrides it with setPage, as the find-tag
        // paths do. actionParams are serialized to JSON with Gson.
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(NewBookListActivity.class.getName());
        statRecord.setAction(action.name());
        statRecord.setTarget(target);
        if(actionParams!=null){
            statRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        if(pageParams!=null){
            statRecord.addParamForPage(pageParams);
        }
        return statRecord;
    }

    @Override
    protected boolean needTj() {
        // Find-tag lists opt out of the base page statistics and report through PageStat in
        // onResume and onPause instead.
        return !(source instanceof FindTagSource);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(source instanceof FindTagSource){
            PageStat.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(source instanceof FindTagSource){
            PageStat.onPause(this,PageStat.get_act_sr("找书神器",getCurPageParams()));
        }
    }

    //###########################　上面是列表项，下面是广告项　###########################

    // 广告的所在位置
    private HashMap<String,Integer> adPositions = new HashMap<>();

    private String adTag="loadNewBookListAd";
    /**
     * The last presented ad model from the callback. Its ad id is added to ad view reports.
     */
    private PresentModel adModel = null;

    /**
     * Fetches one native ad entity and its view, and adds nothing when no view comes back. The
     * ad's image URL is mapped to its adapter position; for example, an ad added when 5 rows exist
     * is stored as 5 and later sent as number on click.
     */
    private void addAdToList() {
        if(adRunnable==null){
            return;
        }
        AdvItem ad = new AdvItem();
        NativeAdResponse nar = adRunnable.getAdvertEntity(tag+"_addAdToList()",null);
        String key  = null;
        if(nar!=null){
            key = nar.getImageUrl();
            ad.setDavTitle(nar.getTitle());
        }
        View view = adRunnable.getAdvertEntityView(listView,nar);
        if (view != null) {
            int number = adapter.getCount();
            ad.setAdvView(view);
            adapter.addItem(ad, new BookListViewHolder());
            adRunnable.show(view,nar);
            if(StringUtil.isNotEmpty(key)){
                adPositions.put(key, number);
            }
        }
    }
    private void loadDataOnce(){
        if(firstLoad){
            loadBooks(true,currentPage);
            firstLoad=false;
        }
    }
    private void loadAd(){
        // The dialog shown here is later closed by the first load's onFinally.
        showProgressDialog("");
        // Each early return still starts the first load, just without ads: when a proxy already
        // exists, or there is no ad config, no book-list positions, or no ad type.
        if (adRunnable != null) {
            loadDataOnce();
            com.core.sdk.core.Logger.e(adTag,"bookAdManager != null");
            return;
        }
        AdConfig posResult = UserManager.getAdPosConfig();
        if(posResult == null){
            loadDataOnce();
            com.core.sdk.core.Logger.e(adTag,"posResult == null");
            return;
        }
        AdPositionList advPosLst = posResult.getBookListAd();
        if(advPosLst==null){
            loadDataOnce();
            com.core.sdk.core.Logger.e(adTag,"AdvPosLst == null");
            return;
        }
        if(advPosLst.getApLst()==null || advPosLst.getApLst().size()==0){
            loadDataOnce();
            Log.e(adTag,"getApLst == null");
            return;
        }
        AdPositionList.CalcResult calcResult = AdConfig.getAdvTypeByClassifyDetail();
        // Only a non-null result with a position goes on to create the proxy; every other case
        // loads without ads.
        if (calcResult!=null && calcResult.getAdvPos()!=null) {
        }else {
            loadDataOnce();
            com.core.sdk.core.Logger.e(adTag,"AdvType unkown.");
            return;
        }
        // The proxy is created only once all checks pass. From here on the first page waits for
        // onAdPresent or onAdFailed.
        adRunnable = new AdvProxyByBookLst(this,"列表信息流（书库）", PageKey.pub_book_list);
        ((AdvProxyByBookLst) adRunnable).initAd(tag);
        adRunnable.setCallback(new ADCallback() {
            @Override
            public void onAdPresent(PresentModel presentModel) {
                // adSource is set before loadDataOnce, so ad view reports from the first page
                // carry it.
                adSource  = GuideActivity.getAdTypeLabel(adRunnable.getAdvType());
                loadDataOnce();
                Object resp = presentModel.getData();
                NativeAdResponse nativeAdResponse = null;
                if(resp instanceof NativeAdResponse){
                    nativeAdResponse = (NativeAdResponse) resp;
                }
                setAdModel(presentModel,nativeAdResponse);
                android.util.Log.e("loadTopLeftYYAd", "tt suc");
            }

            @Override
            public void onAdFailed(FailModel failModel) {
                loadDataOnce();
                Log.e("loadTopLeftYYAd", "tt failed");
            }

            @Override
            public void onAdClick(ClickModel clickModel) {
                Object resp = clickModel.getData();
                NativeAdResponse nativeAdResponse = null;
                if(resp instanceof NativeAdResponse){
                    nativeAdResponse = (NativeAdResponse) resp;
                }
                reportAdClick(clickModel,nativeAdResponse);
            }

            @Override
            public void onAdDismissed(DismissModel dismissModel) {

            }
        });
        adRunnable.load();
    }

    /**
     * number is the adapter position that addAdToList stored for this ad's image URL, or null when
     * that URL is not in the map.
     */
    private void reportAdClick(ClickModel clickModel ,NativeAdResponse nativeAdResponse){
        Map<String,Object> obj = new HashMap<>();
        obj.put("source",adSource);
        obj.put("adID",clickModel.getAdId());
        if(nativeAdResponse!=null){
            String key = nativeAdResponse.getImageUrl();
            obj.put("number",adPositions.get(key));
        }
        AdStatHelper.addToDB(createStatEvent(StatAction.click,"列表信息流（书库）",obj, getCurPageParams()));
    }
    private void setAdModel(PresentModel presentModel,final NativeAdResponse nativeAdResponse){
        adModel = presentModel;
    }

    /**
     * Plain holder for the channel source: index 0 for ACTION_VIP_CHANNEL_MORE and 1 for
     * ACTION_VIP_CHANNEL_RANK. It can only be built through create().
     */
    public static class IndexBuilder{
        public int index;

        public IndexBuilder setIndex(int index){
            this.index=index;
            return this;
        }
        public static IndexBuilder create(){
            return new IndexBuilder();
        }
        private  IndexBuilder(){
        }
    }

}
