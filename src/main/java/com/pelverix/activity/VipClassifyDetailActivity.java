/*
 * Shows the VIP book catalogue as a filterable, paged list on top of BaseClassifyActivity. A
 * refresh first fetches tag groups with LoadGroupBooksTask, builds or replaces the tag rows, and
 * only then requests page 1 of books. Loading more requests page+1 through LoadStoreBooksTask, and
 * the results are appended to a ClassifyListAdapter. The loading and tagsLoading flags are shared
 * by both tasks and keep them from overlapping. Each finished request releases the click lock and
 * ends the refresh or load-more indicators.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import app.stat.PageKey;
import app.stat.StatAction;

import com.pelverix.model.Book;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.pelverix.adapter.BaseClassifyAdapter;
import com.pelverix.adapter.ClassifyListAdapter;
import com.pelverix.model.BookListPage;
import com.pelverix.model.ChannelItem3;
import com.pelverix.task.LoadGroupBooksTask;
import com.pelverix.task.LoadStoreBooksTask;
import com.pelverix.util.StatUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipClassifyDetailActivity extends BaseClassifyActivity
{

    /**
     * True once the four tag rows have been added to tagContainer. It decides whether a later tag
     * load adds all the rows or replaces only the group row.
     */
    private boolean tagsAdded = false;
    /**
     * Last successfully built tag array. Index 0 is the all tag with an empty id, marked selected.
     * A later load that fails or returns an empty list leaves the previous array here, and
     * onFinally continues with it.
     */
    private Tag[] tags;
    /**
     * Set while LoadGroupBooksTask runs. It blocks a second tag load and blocks book load-more,
     * but not a page 1 book load.
     */
    private boolean tagsLoading=false;

    public static Intent newIntent(Context context){
        return new Intent(context,VipClassifyDetailActivity.class);
    }

    @Override
    protected void initExtras() {
        setCategoryTitle("VIP书库");
        // The default sort uses order id 1. Its id is sent with every book request and stamped on
        // each returned Book.
        order=new Order(1,"按热门");
    }

    @Override
    protected void refreshData(boolean isFreshFromRefreshLayout)
    {
        // A refresh reloads tags first. Books are requested from the tag task's onFinally, so the
        // progress-dialog flag applies to the tag request.
        loadTags(isFreshFromRefreshLayout);
    }

    @Override
    protected void loadData(boolean isShowProgressDialog) {
        // Reloads page 1 of books with the current filters, without fetching tags again.
        loadBooks(isShowProgressDialog,1);
    }

    @Override
    public boolean onLoadMore() {
        // Always reports that a load was started, even when loadBooks drops the request because of
        // its guards.
        loadBooks(false,page+1);
        return true;
    }

    private void loadBooks(final boolean isShowProgressDialog, final int currentPage){
        // A request made while another is in flight is dropped, as is a load-more while tags are
        // loading. The click lock is still released so the UI does not stay locked.
        if(loading || (tagsLoading && currentPage>1)){
            releaseClickLock();
            return;
        }
        loading=true;
        if(isShowProgressDialog){
            showProgressDialog("");
        }
        // The filters come from base-class state: the selected tag value, book status id, order id
        // and audience type, plus the requested page.
        new LoadStoreBooksTask(this,tagValue,bookStatus.id,order.getOrderId(), audienceType.getValue(),currentPage){
            @Override
            protected void onSuccess(Object object) throws Exception {
                BookListPage result= (BookListPage) object;
                processBooks(result);
            }

            protected void processBooks(BookListPage result) throws Exception
            {
                // The base handler runs before the null check, so it also sees null results.
                super.onSuccess(result);
                if(result==null){
                    return;
                }
                final List<Book> list = result.getBooks();
                if(list==null||list.size()==0){
                    // getLimit() is read as the requested page, since page is set from it below.
                    // An empty first page shows the error view. An empty page ends load-more.
                    noMoreData=true;
                    if(this.getLimit()==1)
                    {
                        scrolledDistance=0;
                        showError(null);
                    }
                    return ;
                }
                // An isEnd result stops further load-more requests, while the items just received
                // are still added.
                noMoreData=result.isEnd();
                adjustHeaderHeight(false);
                // page only advances on a non-empty result. For example, with page 2, a load-more
                // for page 3 that returns nothing sets noMoreData and leaves page at 2.
                page = this.getLimit();
                if(page == 1)
                {
                    // Page 1 replaces the list: it scrolls to the top and clears the old items
                    // before adding the new ones.
                    recyclerView.smoothScrollToPosition(0);
                    ((ClassifyListAdapter)adapter).clearItems();
                }

                int addCount = list.size();
                // The count is taken before adding so the inserted range starts after the old
                // items. For example, 20 existing items and 10 new ones give
                // notifyItemRangeInserted(20, 10).
                int currentItemCount = Math.max(0, ((ClassifyListAdapter)adapter).getItemCount());

                for(final Book book : list) {
                    book.setCurrOrder(order.getOrderId());
                    ((ClassifyListAdapter)adapter).addItem(book, null);
                }
                if (page <= 1)
                {
                    ((ClassifyListAdapter)adapter).notifyDataSetChanged();
                }
                else
                {
                    // If the range notification throws, the code falls back to a full refresh so
                    // the list still shows the new items.
                    try {
                        ((ClassifyListAdapter)adapter).notifyItemRangeInserted(currentItemCount, addCount );
                    }
                    catch(Exception e)
                    {
                        ((ClassifyListAdapter)adapter).notifyDataSetChanged();
                    }
                }

                // Reports the loaded page number as a string under the Category_Request event.
                Map<String,String> params = new HashMap<String,String>();
                params.put("Category_Request", page+"");
                StatUtil.onEvent(VipClassifyDetailActivity.this,"Category_Request",params);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Shows the error view. onFinally still runs and clears loading and the
                // indicators.
                showError(e);
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                // The cleanup runs on success and failure alike. loading is cleared last, so no
                // new request can start until the lock, dialog and refresh state are reset.
                super.onFinally();
                releaseClickLock();
                closeProgressDialog();
                if(refreshLayout.isRefreshing()){
                    refreshLayout.refreshComplete();
                }
                recyclerView.refreshLoadMoreComplete();
                setLoadingVisible(false);
                loading=false;
            }

        }.execute();
    }

    @Override
    protected BaseClassifyAdapter createAdapter() {
        // loadBooks casts the adapter to ClassifyListAdapter, so whatever updateBarLine returns
        // must be of that type.
        return updateBarLine();
    }

    protected ClassifyListAdapter updateBarLine(){
        return new ClassifyListAdapter(this);
    }

    private void loadTags(final boolean isShowProgressDialog) {
        // A tag load is refused while books or tags are loading, but the click lock is still
        // released.
        if(loading || tagsLoading){
            releaseClickLock();
            return ;
        }
        tagsLoading=true;
        if(isShowProgressDialog){
            showProgressDialog("");
        }
        new LoadGroupBooksTask(this,audienceType.getValue()) {
            @Override
            protected void onSuccess(Object result) throws Exception
            {
                List<ChannelItem3> list = (List<ChannelItem3>) result;
                super.onSuccess(list);
                if(list!=null&&list.size()>0){
                    int classifyCount = list.size();
                    // One extra slot holds the all tag. For example, 5 groups give 6 tags, and
                    // group i goes to index i+1.
                    Tag[] ts = new Tag[classifyCount+1];
                    ts[0]=Tag.newTag("全部","",true);
                    for(int i=0;i<classifyCount;i++){
                        ChannelItem3 item = list.get(i);
                        ts[i+1]=Tag.newTag(item.getName(),item.getId(),false);
                    }
                    tags = ts;
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showError(e);
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                // Cleared first so that later load-more calls pass the guard in loadBooks,
                // whatever happens below.
                tagsLoading=false;
                // With no tags at all, the error is shown and the indicators are reset. No book
                // request is made.
                if(tags==null||tags.length==0){
                    releaseClickLock();
                    setLoadingVisible(false);
                    showError(new Exception("数据获取失败，请重试"));
                    closeProgressDialog();
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.refreshComplete();
                    }
                    return ;
                }
                // Row index 1 is the group-tag row, given the order in which the rows are first
                // added below.
                if(tagsAdded){
                    // 替换第二行的分类标签
                    tagContainer.removeViewAt(1);
                    tagContainer.addView(createTagLayout(tags),1);
                }else{
                    tagContainer.addView(createTagLayout(getAudienceTags()));
                    tagContainer.addView(createTagLayout(tags));
                    tagContainer.addView(createTagLayout(getStatusTags()));
                    tagContainer.addView(createTagLayout(getSortTags()));
                    tagsAdded=true;
                }
                // Re-binds the tag scrolling after the rows change.
                bindTagScroll();
                // Loads books without a dialog of its own. A dialog opened by loadTags is closed
                // in loadBooks' onFinally.
                loadBooks(false,1);
                // A page-view statistic is stored after each tag load that reaches this point.
                AdStatHelper.addToDB(buildEventParams(StatAction.view,PageKey.vip_shu_ku.name(),PageKey.page_self.name(),null).addPageHistoryMap(getPageHistoryMap()));
            }
        }.execute();
    }

    @Override
    protected void onRightIconClick() {
        // Opens the VIP zone search and logs a VIP_Search event.
        startActivity(VIPZoneSearchActivity.newIntent(this));
        StatUtil.onEvent(this, "VIP_Search");
    }

    @Override
    protected String getPageName() {
        return PageKey.vip_shu_ku.name();
    }

}
