/*
 * Shows a paged list of requests to join a circle, 20 per page, under a header with a
 * pending-count summary. onViewCreated registers for IM invitations, builds the adapter and
 * footer, and requests page 1. Each successful page advances pageIndex, records whether it was the
 * last page, appends items, updates the count, and sends a read-marking request whose success
 * notifies MainActivity. Load-more, reload events and retry all go back through loadApplys, with
 * isLoading and isLastPage gating load-more. The invitation listener is removed in onDestroyView.
 */
package com.pelverix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.CircleApplyAdapter;
import com.pelverix.holder.ItemHolder;
import com.pelverix.recycler.FooterViewHolder;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SuperFragment;
import com.pelverix.im.ConversationListener;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.ContactRequest;
import com.pelverix.model.CircleJoinApply;
import com.pelverix.model.ApiResponse;
import com.pelverix.task.PageFetchTask;

import app.api.CircleApi;
import app.device.DeviceInfo;
import app.response.CircleApplyListResult;
import kit.DensityUtil;

import java.util.List;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class CircleApplyFragment extends SuperFragment implements WrapRecyclerView.OnLoadMoreListener, ConversationListener<List<ContactRequest>> {
    @InjectView(R.id.frag_circle_apply)
    FrameLayout frameLayout;
    @InjectView(R.id.wrv_content)
    WrapRecyclerView recyclerView;
    CircleApplyAdapter circleAdapter;
    /**
     * Taken from result.isEnd() on each successful page; once true, onLoadMore stops requesting.
     */
    boolean isLastPage;
    private List<ContactRequest> applyList;
    /**
     * Null until the header is inflated, so showPendingCount changes no text before then.
     */
    private AppCompatTextView tipsTextView;
    /**
     * Number of pages loaded so far; each request asks for pageIndex + 1, and only a success
     * advances it.
     */
    int pageIndex = 0;
    /**
     * True from the start of a page request until the same task's onFinally; onLoadMore skips
     * while it is set.
     */
    private boolean isLoading = false;
    /**
     * Reset in onViewCreated so a recreated view adds its header again.
     */
    private boolean headerAdded=false;

    /**
     * Protected, so a subclass can supply a different adapter; the argument 1 is passed as it
     * stands.
     */
    protected CircleApplyAdapter createAdapter() {
        return new CircleApplyAdapter(getActivity(), 1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IMHelper.getInstance().addInvitationListener(this);
        // Paging and header state are reset here because the fragment instance can outlive its
        // view.
        pageIndex=0;
        headerAdded=false;
        tipsTextView=null;
        circleAdapter = createAdapter();
        setupLoadMoreView();
        recyclerView.setOnLoadMoreListener(this);
        // Must come before setAdapter, since RecyclerView.Adapter rejects a stable-id change once
        // observers are registered.
        circleAdapter.setHasStableIds(true);
        recyclerView.setAdapter(circleAdapter);
        loadApplys();
    }

    /**
     * Inflates a 45 dp, full-width footer. When inflation already produced layout params they are
     * changed in place; otherwise new params are set.
     */
    private void setupLoadMoreView() {
        ensureInflater();
        View v = inflater.inflate(R.layout.refresh_footer_2, recyclerView, false);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int h = DensityUtil.dip2px(getActivity(), 45);
        if (lp == null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = DensityUtil.dip2px(getActivity(), 45);
        }
        FooterViewHolder loadMoreView = new FooterViewHolder(v);
        recyclerView.setOnLoadMoreView(loadMoreView);
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (DeviceInfo.EVENT_CIRCLE_APPLY_LIST_RELOAD == event.getWhat()) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // Starts again from page 1. Existing adapter items are cleared first.
                    pageIndex = 0;
                    circleAdapter.getItems().clear();
                    circleAdapter.notifyDataSetChanged();
                    loadApplys();
                }
            });
        } else if (DeviceInfo.EVENT_CIRCLE_APPLY_AUDITED == event.getWhat()) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // An audit changes which items can still be acted on, so the count is rebuilt
                    // from the items already loaded, with no reload.
                    showPendingCount(countPending());
                }
            });
        }
    }

    /**
     * Sets isLoading before the task starts, so a load-more that arrives while this page is in
     * flight is refused.
     */
    private void loadApplys() {
        isLoading = true;
        new PageFetchTask(getContext(), pageIndex + 1, 20) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleApplys((CircleApplyListResult) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The progress dialog is shown only for the first page. It is closed in onFinally
                // when pageIndex is at most 1, i.e. once the first page has loaded or failed.
                if (pageIndex == 0) {
                    showProgressDialog("");
                }
            }

            protected void handleApplys(CircleApplyListResult result) throws Exception {
                // Calls the base onSuccess, since the anonymous override routes success here
                // instead.
                super.onSuccess(result);
                pageIndex++;
                List<CircleJoinApply> dataList = result.getApplys();
                isLastPage = result.isEnd();
                showApplys(dataList);
                // After every page, readValidMessage is called and, on success, MainActivity
                // receives EVENT_CIRCLE_UNREAD_COUNT_CHANGED.
                sendApplyCountEvent();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The error view goes into frameLayout; onRetry removes it and asks again for the
                // same page number, since pageIndex did not advance.
                showErrorIn(frameLayout,e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (pageIndex <= 1) {
                    closeProgressDialog();
                }
                recyclerView.refreshLoadMoreComplete();
                // Cleared on both success and failure, which reopens onLoadMore.
                isLoading = false;
            }
        }.execute();
    }

    /**
     * The CircleApi field is injected into the RoboAsyncTask, and call() runs readValidMessage off
     * the UI thread. Only a successful response sends the unread-count event, addressed to
     * MainActivity's location.
     */
    private void sendApplyCountEvent() {
        RoboAsyncTask task = new RoboAsyncTask<ApiResponse>(getContext()) {
            @Inject
            CircleApi circleApi;

            @Override
            public ApiResponse call() throws Exception {
                return loadResponse();
            }

            protected void onSuccess(ApiResponse apiResponse) throws Exception {
                handleResponse(apiResponse);
            }

            public ApiResponse loadResponse() throws Exception {
                return circleApi.readValidMessage();
            }

            protected void handleResponse(ApiResponse response) throws Exception {
                super.onSuccess(response);
                Event event = new Event(BaseFragment.findLocation(MainActivity.class), DeviceInfo.EVENT_CIRCLE_UNREAD_COUNT_CHANGED);
                sendEvent(event);
            }
        };
        task.execute();
    }

    @Override
    protected void onRetry() {
        // The error view is removed before reloading so it does not stay over the list.
        removeErrorView();
        loadApplys();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Keeps the IM requests, then on the UI thread queues message 1001 for delivery 3000 ms later.
     */
    @Override
    public void onSuccess(List<ContactRequest> applys) {
        this.applyList = applys;
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                sendEmptyMessageDelayed(1001, 3000);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the friend badge and undoes the addInvitationListener from onViewCreated, so a
        // destroyed view stops getting IM callbacks.
        IMHelper.getInstance().resetFriendBadge();
        IMHelper.getInstance().removeInvitationListener(this);
        if (circleAdapter != null) {
            circleAdapter.destroy();
        }
    }

    /**
     * The empty state uses a grey #9d9d9d, 12-size label and the circle user icon.
     */
    private void showEmptyView() {
        showEmptyView(frameLayout);
        styleEmptyViewWithColor(R.drawable.icon_book_circle_normal_user_bg, "暂无圈子申请", "", Color.parseColor("#9d9d9d"), 12, false);
    }

    /**
     * An empty page shows the empty view only when nothing is loaded yet, so a later empty page
     * keeps the rows already shown. A non-empty page adds the header once, appends its items and
     * refreshes the count.
     */
    private void showApplys(final List<CircleJoinApply> applys) {
        removeEmptyView();
        if (applys == null || applys.size() == 0) {
            if (circleAdapter.getItemCount() == 0) {
                showEmptyView();
            }
            isLoading = false;
            return;
        }
        this.addHeaderTips();
        for (CircleJoinApply apply : applys) {
            circleAdapter.addItem(apply, null);
        }
        circleAdapter.notifyDataSetChanged();
        showPendingCount(countPending());
    }


    /**
     * Two guards keep the header to one: the local flag and the recycler's own header count.
     */
    protected void addHeaderTips() {
        if (headerAdded) {
            return;
        }
        if (recyclerView.getHeaderViewCount() > 0) {
            return;
        }
        ensureInflater();
        View headerView = inflater.inflate(R.layout.header_frag_tips, recyclerView, false);
        tipsTextView = (AppCompatTextView) headerView.findViewById(R.id.header_frag_tips);
        recyclerView.addHeaderView(headerView);
        headerAdded=true;
    }


    /**
     * Wraps the count in two colours of HTML, for example "(3)" in red after the label. Nothing
     * changes while tipsTextView is null, meaning no header has been added yet.
     */
    protected void showPendingCount(int pendingCount) {

        String friendTextHtml = "<font color='#353C46'>待处理 </font> <font color='#F74C30'> (" + pendingCount + ") <font>";

        if (circleAdapter.getItemCount() > 0) {
            addHeaderTips();
        }

        if (tipsTextView != null) {
            tipsTextView.setText(Html.fromHtml(friendTextHtml));
        }

    }

    /**
     * Counts loaded items that are CircleJoinApply and report canAction(), skipping null or other
     * data. Example: 5 items with 2 actionable give 2.
     */
    int countPending(){
        if(circleAdapter.getItemCount()==0){
            return 0;
        }
        int r=0;
        List<ItemHolder> datas=circleAdapter.getItems();
        for(ItemHolder itemHolder:datas){
            if(itemHolder.getData()==null){
                continue;
            }
            if(!(itemHolder.getData() instanceof CircleJoinApply)){
                continue;
            }
            CircleJoinApply circleJoinApply=(CircleJoinApply)itemHolder.getData();
            if(circleJoinApply!=null&&circleJoinApply.canAction()){
                r++;
            }
        }
        return r;
    }

    @Override
    public boolean onLoadMore() {
        if (isLastPage||isLoading) {
            recyclerView.refreshLoadMoreComplete();
            return false;
        }
        loadApplys();
        return true;
    }
    @Override
    public void onError(Exception e) {

    }

    @Override
    protected int getContentView() {
        return R.layout.frag_circle_apply;
    }
}
