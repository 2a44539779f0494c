/*
 * Shows the books recorded as added to the shelf today and logs statistics for page views, item
 * clicks, read taps and books scrolled into view. onCreate logs the page view and wires the
 * adapter and listeners, then starts the load. The task's success callback either fills the
 * adapter or shows an empty view. Every per-book record is built by buildLogEvent. The scroll
 * listener feeds reportVisibleBooks, which keeps the last reported range and a map of reported
 * book IDs, so each book's view is logged at most once per activity instance.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;
import analytics.StatEvent;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.BookShelfRecommendAddAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.task.PendingAddRecordTask;
import com.pelverix.util.StatUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.DateUtil2;
import kit.GsonUtil;

import roboguice.inject.InjectView;

public class BookShelfRecommendAddActivity extends SupperActivity implements AdapterView.OnItemClickListener {
    @InjectView(R.id.act_bf_recommend_add_root)
    LinearLayout rootLayout;
    @InjectView(R.id.act_bf_recommend_add_list)
    ListView recommendList;
    private BookShelfRecommendAddAdapter adapter;

    public static Intent createIntent(Context context){
        return new Intent(context, BookShelfRecommendAddActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate()
    {
        return new ActionBarConfig("今日加入书架");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page view event is logged before the list exists. Its target is the page_self key
        // name, and unlike the per-book events it carries the page history map.
        AdStatHelper.addToDB(buildLogEvent(StatAction.view, PageKey.page_self.name(), null).addPageHistoryMap(getPageHistoryMap()));
        StatUtil.onEvent("Today_Joined_PV");
        adapter = new BookShelfRecommendAddAdapter(this);
        recommendList.setAdapter(adapter);
        recommendList.setOnItemClickListener(this);
        // The scroll listener can fire before any books arrive. reportVisibleBooks returns early
        // on an empty adapter without storing the range, so a later callback over the same
        // positions still reports them.
        recommendList.setOnScrollListener(scrollListener);
        loadTodayBooks();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Book book = (Book) adapter.getItemHolder(position).getData();
        startActivity(BookDetailsActivity.buildOpenIntent(this,book,this.getClass().getName()));
        AdStatHelper.addToDB(buildLogEvent(StatAction.click,"书籍_item",book.buildParamsMap()));
    }

    private void loadTodayBooks(){
        // The task receives today's date as a yyyy-MM-dd string formatted from the current clock.
        String todayTimestamp = DateUtil2.formatDate(System.currentTimeMillis(),"yyyy-MM-dd");
        new PendingAddRecordTask(BookShelfRecommendAddActivity.this,todayTimestamp) {

            @Override
            protected void onSuccess(Object object) throws Exception {
                super.onSuccess(object);
                // super.onSuccess runs first so the base task keeps its own handling. The result
                // is then cast unchecked to a list of books.
                showBooks(List.class.cast(object));
            }

            protected void showBooks(List<Book> books) throws Exception{
                // A null or empty result adds the empty view to rootLayout and leaves the adapter
                // untouched.
                if(books==null||books.size()==0){
                    setEmptyViewParam(R.drawable.without_icon_user_cloud_bf, "今日暂无书籍加入书架", "", false);
                    addEmptyView(rootLayout);
                    return;
                }
                for (int i = 0;i<books.size();i++) {
                    // Each book is registered with the shared itemActionListener, and the list is
                    // refreshed once after all books are added.
                    adapter.addItemWithListener(books.get(i),null, itemActionListener);
                }
                adapter.notifyDataSetChanged();
            }

        }.execute();
    }

    /**
     * Handles actions raised inside an item rather than row clicks. For a Book it opens the reader
     * directly, then logs a labelled event with the title and a click record on the read button
     * target.
     */
    private ItemActionListener itemActionListener=new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder holder, View view, int... data) {
            if(holder.getData() instanceof Book){
                Book book = (Book) holder.getData();
                BookDetailsActivity.openBookReader(book,BookShelfRecommendAddActivity.this,StatEvent.create("005"));
                StatUtil.onEventWithLabel("Today_Joined_Book_Read",book.getBookTitle());
                AdStatHelper.addToDB(buildLogEvent(StatAction.click,"读读看_button",book.buildParamsMap()));
            }
        }
    };


    @Override
    protected int getContentView() {
        return R.layout.act_bf_recommend_add;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null)adapter.destroy();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // visibleItemCount gives an exclusive end, so one is subtracted for the inclusive last
            // index: first 3 with 4 visible reports 3 to 6.
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
            reportVisibleBooks(firstVisibleItem,lastVisibleIndex-1);
        }
    };
    private int lastVisibleIndex = -1;
    private int reportedFirst = -1;
    private int reportedLast = -1;
    private Map<String,String>reportedBookIds = new HashMap<>();

    // Logs a view event for books that newly came into the visible range.
    private void reportVisibleBooks(int firstVisibleItem, int lastVisibleItem) {
        if(adapter.getCount()==0){
            return;
        }
        if(reportedFirst==firstVisibleItem&&reportedLast==lastVisibleItem){
            return;
        }
        for (int i = firstVisibleItem;i<=lastVisibleItem;i++){
            // Only positions outside the previously reported range are examined: after 0..4, a new
            // range 2..6 checks only 5 and 6.
            if(i<reportedFirst||i>reportedLast){
                // List positions include header views, so the header count is removed before
                // indexing the adapter. Positions outside the adapter's bounds are skipped.
                int itemPosition = i-recommendList.getHeaderViewsCount();
                if(itemPosition<adapter.getCount()&&itemPosition>=0){
                    try {
                        if(adapter.getItemHolder(itemPosition).getData() instanceof Book){
                            Book book = (Book) adapter.getItemHolder(itemPosition).getData();
                            // The ID map stops a book from being logged again when it scrolls back
                            // into view after leaving the previous range.
                            if(!reportedBookIds.containsKey(book.getBookID())){
                                reportedBookIds.put(book.getBookID(),book.getBookID());
                                AdStatHelper.addToDB(buildLogEvent(StatAction.view,"书籍_item",book.buildParamsMap()));
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        // The range is stored even when nothing was logged, and it becomes the baseline for the
        // next comparison.
        reportedFirst = firstVisibleItem;
        reportedLast = lastVisibleItem;
    }


    /**
     * Builds a record for this page with its parent page, action name and target. Params are
     * serialized to JSON only when given, so null leaves the action params unset.
     */
    private StatRecord buildLogEvent(StatAction action,String target,Map<String,Object> eventParams){
        StatRecord statSession = StatRecord.getNewInstance();
        statSession.setPage(PageKey.jin_ri_bi_du_added_for_book_shelf.name());
        statSession.setParentPage(getParentPage());
        statSession.setAction(action.name());
        statSession.setTarget(target);
        if(eventParams!=null){
            statSession.setActionParams(GsonUtil.getGson().toJson(eventParams));
        }
        return statSession;
    }
}
