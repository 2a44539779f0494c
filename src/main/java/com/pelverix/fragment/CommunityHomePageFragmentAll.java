/*
 * A paged feed of community posts in a WrapRecyclerView. loadPosts runs a DataFetchTask for one
 * page. A first-page result clears the adapter and inserts a header. Posts are appended with
 * dividers between them. The load-more footer asks for the next page until the server reports the
 * end. A click on a pinned post or a post opens its land through LandTypeRouter, with extra params
 * attached, and records a click stat. The scroll listener records one view stat per item key.
 * Events from elsewhere reload the first page. The loading, page, endReached, lastVisiblePosition
 * and reportedKeys fields are shared by these paths.
 */
package com.pelverix.fragment;

import app.device.DeviceInfo;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import analytics.AdStatHelper;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.CommunityHomePageAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.CommunityPost;
import com.pelverix.model.DividerItem;
import com.pelverix.model.HeaderItem;
import com.pelverix.model.PostItem;
import com.pelverix.model.TopicItem;
import com.pelverix.task.DataFetchTask;
import com.pelverix.util.LandTypeRouter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.DensityUtil;
import kit.GsonUtil;

import roboguice.inject.InjectView;

public class CommunityHomePageFragmentAll extends SuperFragment implements WrapRecyclerView.OnLoadMoreListener{

    @InjectView(R.id.id_chp_child_recycle_view)
    WrapRecyclerView recyclerView;

    private CommunityHomePageAdapter adapter;
    /**
     * True while a fetch is in flight; loadPosts drops any call made meanwhile, and onFinally
     * clears it.
     */
    private boolean loading;
    /**
     * Passed to every DataFetchTask; subclasses change it before super.onViewCreated so that the
     * first load already uses it.
     */
    protected int type=1;
    /**
     * The page number of the last non-empty result; onLoadMore requests page + 1.
     */
    private int page = 1;
    /**
     * Set from the response's isEnd; once true, onLoadMore stops asking for more.
     */
    private boolean endReached = false;

    private WrapRecyclerView.ItemClickListener itemClickListener = new WrapRecyclerView.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Header and divider rows are ignored.
            Object object=adapter.getItem(position).getData();
            if(object instanceof HeaderItem){
                return;
            }
            if(object instanceof DividerItem){
                return;
            }
            if(object instanceof TopicItem){
                TopicItem topicItem= (TopicItem) object;
                if(topicItem.getLand()!=null){
                    // The extra params are attached to the land before dispatch, so the opened
                    // page receives them.
                    topicItem.getLand().setTempIntentData(buildExtraParams());
                    LandTypeRouter.dispatchLand(getActivity(),topicItem.getLand());
                }
                // The click stat is recorded even when the item has no land to open.
                AdStatHelper.addToDB(createEvent(StatAction.click,topicItem,"置顶帖_item"));
                return;
            }
            if(object instanceof PostItem){
                PostItem postItem= (PostItem) object;
                if(postItem.getLand()!=null){
                    postItem.getLand().setTempIntentData(buildExtraParams());
                    LandTypeRouter.dispatchLand(getActivity(),postItem.getLand());
                }
                AdStatHelper.addToDB(createEvent(StatAction.click,postItem,"帖子_item"));
                return;
            }
        }
    };

    /**
     * The largest last-visible position already scanned for view stats; -1 before any scan, and
     * reset on a first-page load.
     */
    private int lastVisiblePosition = -1;
    // Records one view event per visible pinned post or post
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Nothing to report while the adapter is missing or empty.
            if(adapter == null || adapter.getItemCount() < 1) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) CommunityHomePageFragmentAll.this.recyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // The loop below stops before the last visible position.
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // One less than the recycler's header view count, used to turn a recycler position
            // into an adapter index: with 2 header views it is 1, so position 5 becomes index 4.
            int headerCount = CommunityHomePageFragmentAll.this.recyclerView.getHeaderViewCount() - 1;
            // No scan while the top of the list is still within the header rows.
            if(firstVisiblePosition < headerCount) {
                return;
            }
            // Only scrolling further down than any earlier scan triggers work; if the last visible
            // position is still 8 after an earlier scan reached 8, this returns at once.
            if(lastVisibleItem <= lastVisiblePosition) {
                return;
            }
            int firstVisibleItem = firstVisiblePosition - headerCount;
            try {
                for(int i = firstVisibleItem; i < lastVisibleItem; i++) {
                    Object object=adapter.getItem(i).getData();
                    if(object instanceof HeaderItem){
                        continue;
                    }
                    if(object instanceof DividerItem){
                        continue;
                    }
                    if(object instanceof TopicItem){
                        TopicItem topicItem= (TopicItem) object;
                        // Pinned posts are keyed by title and posts by id, so two pinned posts
                        // with the same title share a key and only the first is recorded.
                        String reportKey = StatAction.view+"_top_"+topicItem.getTitle();
                        if(!isReported(reportKey)) {
                            AdStatHelper.addToDB(createEvent(StatAction.view, topicItem, "置顶帖_item"));
                            markReported(reportKey);
                        }
                    }
                    if(object instanceof PostItem){
                        PostItem postItem= (PostItem) object;
                        String reportKey = StatAction.view+"_post_"+postItem.getId();
                        if(!isReported(reportKey)) {
                            AdStatHelper.addToDB(createEvent(StatAction.view, postItem, "帖子_item"));
                            markReported(reportKey);
                        }
                    }
                }
                // Advanced only when the whole loop succeeds; after an exception, the old value
                // stays and the next scroll scans again.
                lastVisiblePosition = lastVisibleItem;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        initLoadMoreFooter();
        adapter = new CommunityHomePageAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The first page is requested before the scroll, click and load-more listeners are
        // attached.
        loadPosts(page, type,"");
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnLoadMoreListener(this);
    }

    private void initLoadMoreFooter(){
        // Runs before the inherited inflater field is read.
        ensureInflater();
        View footerView=inflater.inflate(R.layout.refresh_footer_2,recyclerView,false);
        ViewGroup.LayoutParams layoutParams=footerView.getLayoutParams();
        // Despite its name, this value is the footer's 45dp height; both branches below end with a
        // MATCH_PARENT x 45dp footer.
        int width= DensityUtil.dip2px(getActivity(),45.0F);
        if(layoutParams==null){
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,width));
        }else {
            layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height= DensityUtil.dip2px(getActivity(),45.0F);
        }
        // The bottom padding equals MainActivity's tab widget height.
        footerView.setPadding(0,0,0,MainActivity.getTabWidgetHeight());
        recyclerView.setOnLoadMoreView(new LoadMoreFooter(footerView));
    }

    private void loadPosts(int page,int type,String topicId) {
        // A request made during a fetch is dropped, not queued; for example, a pull refresh made
        // while a next-page load is running does nothing.
        if(loading) {
            return;
        }

        loading = true;
        new DataFetchTask(getActivity(), page,0,type,topicId) {

            @Override
            protected void onSuccess(CommunityPost o) throws Exception {
                // Delegates to handleResult, which calls the parent's onSuccess itself.
                handleResult(o);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // loading is reset here, and the list is refreshed, CommunityHomePageFragment gets
                // a load-finished event, and the recycler is told the load-more step is complete.
                loading = false;
                adapter.notifyDataSetChanged();
                sendEvent(new Event(BaseFragment.findLocation(CommunityHomePageFragment.class), DeviceInfo.EVENT_COMMUNITY_POSTS_LOAD_FINISHED));
                recyclerView.refreshLoadMoreComplete();
            }

            protected void handleResult(CommunityPost communityPost) throws Exception {
                super.onSuccess(communityPost);
                // A null response or an empty post list leaves the items, page and endReached
                // untouched.
                if(communityPost == null) {
                    return;
                }
                List<PostItem> posts = communityPost.getPosts();
                if(posts == null || posts.size() == 0) {
                    return;
                }
                endReached = communityPost.isEnd();
                // The page is taken from getId(), so the next onLoadMore asks for the page after
                // this one.
                CommunityHomePageFragmentAll.this.page = getId();

                // A first-page load resets the list and lastVisiblePosition, so view stats are
                // scanned again from the top, and then puts a new header first.
                if(getId() == 1) { // 第一次载入
                    adapter.clearItems();
                    lastVisiblePosition = -1;
                    adapter.notifyDataSetChanged();
                    adapter.addItem(new HeaderItem(),null);
                }
                // Dividers go only between posts: 3 posts give post, divider, post, divider, post.
                // No divider is added between the last post of one page and the first post of the
                // next.
                for(int i = 0;i<posts.size();i++){
                    PostItem postItem=posts.get(i);
                    adapter.addItem(postItem,null);
                    if(i<posts.size()-1){
                        adapter.addItem(new DividerItem(),null);
                    }
                }
            }
        }.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_chp_child_layout;
    }

    private void init() {

    }

    @Override
    public boolean onLoadMore() {
        // Returns true whenever more data was requested, even if loadPosts then drops the call
        // because a fetch is running.
        if(!endReached) {
            loadPosts(page + 1,type,"");
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(adapter!=null) {
            adapter.destroy();
        }
    }

    /**
     * The footer's own loading flag, toggled through the LoadMoreView interface; it is separate
     * from the fragment's loading field.
     */
    static class LoadMoreFooter implements WrapRecyclerView.LoadMoreView{

        private boolean loading = false;
        private final View footerView;

        LoadMoreFooter(View footerView) {
            this.footerView = footerView;
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        @Override
        public View getView() {
            return footerView;
        }
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if(event==null){
            return ;
        }
        // typeCode70 reloads page 1 with the current time as the topic id, and
        // EVENT_COMMUNITY_PULL_REFRESH reloads page 1 with an empty one.
        if(event.getWhat() == DeviceInfo.typeCode70) {
            // Both reloads are posted through postRunOnUi, so loadPosts runs inside a UITask.
            postRunOnUi(new UITask(){

                @Override
                public void run() {
                    loadPosts(1,type,System.currentTimeMillis()+"");
                }
            });
        }else if(event.getWhat() == DeviceInfo.EVENT_COMMUNITY_PULL_REFRESH) {
            postRunOnUi(new UITask(){

                @Override
                public void run() {
                    loadPosts(1, type,"");
                }
            });
        }
    }


    // Keys of items whose view event has already been recorded
    private volatile Map<String,String> reportedKeys=new HashMap<>();

    /**
     * Only the presence of the key matters, so the stored value is a placeholder. The map is never
     * cleared, even on a first-page reload, so each key is recorded once per fragment instance.
     */
    private void markReported(String key){
        reportedKeys.put(key,"-");
    }

    private boolean isReported(String key){
        return reportedKeys.containsKey(key);
    }

    /**
     * Builds a stat record for the community page. The action name and target are set on it. The
     * tracked item, when not null, is attached as its JSON form.
     */
    private StatRecord createEvent(StatAction action, Object trackItem, String target){
        StatRecord statRecord=StatRecord.getNewInstance();
        statRecord.setAction(action.name());
        statRecord.setPage(PageKey.shequ.name());
        statRecord.setTarget(target);
        if(trackItem!=null){
            statRecord.setActionParams(GsonUtil.getGson().toJson(trackItem));
        }
        return statRecord;
    }

    /**
     * Adds the source page, this page's params JSON, and a page-history string built from the
     * activity's intent and this class's name.
     */
    private Map<String,String> buildExtraParams(){
        Map<String,String> result=new HashMap<>();
        result.put("_s_from_m_address_e_",PageKey.shequ.name());
        result.put("KEY_FROM_URL_PARAMS",getPageParamsJson());
        String pageHistoryArray= SupperActivity.getPageHistory_append_to_str(getActivity().getIntent(),getClass().getName());
        result.put("KEY_FROM_PAGE_HISTORY",pageHistoryArray);
        return result;
    }
}
