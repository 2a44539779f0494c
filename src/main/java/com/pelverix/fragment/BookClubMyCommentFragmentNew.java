/*
 * Shows a paged list of BookComment entries in a pinned-header expandable list, with one group per
 * calendar day. loadComments starts a FetchByModeTask. Its success handler folds each page into
 * dateGroups and the BookCommentAdapter. Its finally handler clears the loading guard, ends both
 * refresh indicators and expands every group. Pulling down reloads page one, and pulling up asks
 * for page + 1 until a page reports isEnd. A child click stores the row's positions and opens
 * WebViewActivity, so that a later EVENT_COMMENT_COUNTS_CHANGED event can write new reply and
 * praise counts into that same row.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adapter.BookCommentAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.BookComment;
import com.pelverix.model.CommentPage;
import com.pelverix.model.DateItem;
import com.pelverix.widget.PinnedHeaderExpandableListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.DeviceInfo;
import app.response.UrlConfig;
import app.task.FetchByModeTask;
import roboguice.inject.InjectView;

/**
 * 我的书评Fragment
 */
public class BookClubMyCommentFragmentNew extends SuperFragment implements
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener, PinnedHeaderExpandableListView.OnRefreshListener,
        PinnedHeaderExpandableListView.HeaderProvider {

    @InjectView(R.id.act_book_club_create_expand_lv)
    PinnedHeaderExpandableListView listView;

    /**
     * Created in onViewCreated. The result handler and the child-click handler both return early
     * while it is null.
     */
    private BookCommentAdapter adapter;

    /**
     * Last page folded into the list. Only a page with at least one comment changes it, so a
     * failed or empty load leaves it alone. For example, with page at 2, a failed request for page
     * 3 keeps page at 2, and the next pull-up asks for 3 again.
     */
    private int page = 1;

    /**
     * Copied from CommentPage.isEnd() after every successful response, even an empty one. While it
     * is true, onBottomRefresh starts no request.
     */
    private boolean isEnd = false;

    /**
     * Guards against overlapping loads. It is set before the task starts and cleared only in
     * onFinally, so a pull that arrives during a running load is dropped, not queued.
     */
    private boolean loading = false;

    /**
     * Maps a yyyyMMdd day key to the DateItem already added to the adapter for that day. It lives
     * across pages, so a comment on a later page from a day already shown joins the existing group
     * instead of creating a second header.
     */
    private volatile Map<String, DateItem> dateGroups = new HashMap<String, DateItem>();

    /**
     * Positions, not ids, of the last opened comment. The value is -1 until a child is clicked,
     * and a reload of page one resets it to -1.
     */
    private volatile int selectedGroup = -1;

    private volatile int selectedChild = -1;

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_by_create;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before the first load so that the result handler has an adapter to write rows
        // into.
        adapter = new BookCommentAdapter(getActivity());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnChildClickListener(this);
        this.listView.setOnGroupClickListener(this);
        // Page one is loaded with a progress dialog. The loading guard turns any pull that arrives
        // before this request ends into a no-op.
        loadComments(1, true);
        this.listView.setOnRefreshListener(this);
    }

    @Override
    public void onRetry() {
        // The retry after an error reloads page one without asking for a dialog.
        loadComments(1, false);
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // The event is ignored unless a row was opened from this list.
        if (event.getWhat() == DeviceInfo.EVENT_COMMENT_COUNTS_CHANGED) {
            if (this.selectedGroup >= 0 && this.selectedChild >= 0) {
                // The extra must hold decimal integer strings under "reply" and "praise". They are
                // parsed here and handed to the posted task in a Bundle.
                Map<String, String> data = (Map<String, String>) event.getExtra();
                int reply = Integer.parseInt(data.get("reply"));
                int praise = Integer.parseInt(data.get("praise"));
                Bundle bundle = new Bundle();
                bundle.putInt("reply", reply);
                bundle.putInt("praise", praise);
                // The adapter is changed only inside the posted UITask. selectedGroup and
                // selectedChild are read when the task runs, not when the event arrived.
                postRunOnUi(new UITask(getActivity(), bundle) {
                    @Override
                    public void run() {
                        final int replyNum = getExtra().getInt("reply");
                        final int praiseNum = getExtra().getInt("praise");
                        try {
                            // Positions that no longer exist throw here. The exception is only
                            // printed.
                            BookComment bc = adapter.getChild(selectedGroup, selectedChild).getData();
                            bc.setReply(replyNum);
                            // The praise count is stored through setRank.
                            bc.setRank(praiseNum);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // The adapter is released and the day map is emptied together, so a recreated view
            // starts grouping from scratch.
            adapter.destory();
        }
        dateGroups.clear();
    }

    private void loadComments(int pagePara, boolean showProgress) {
        if (loading) {
            return;
        }
        loading = true;
        // A dialog appears only when the caller asks for one and no error view is attached.
        if (showProgress) {
            if (isErrorViewDetached()) {
                showProgressDialog("");
            }
        }
        // The handlers below read the requested page back through getMode(). A value of 1 means a
        // full reload, and the value is stored into page.
        FetchByModeTask task = new FetchByModeTask(getActivity(), 0, pagePara) {

            @Override
            protected void onSuccess(Object result) throws Exception {
                handleResult((CommentPage) result);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Only a failure on page one replaces the screen with the global error view. A
                // failed later page just ends the pull-up in onFinally.
                super.onException(e);
                if (getMode() == 1) {
                    showGlobalError(e);
                }
            }

            protected void handleResult(CommentPage commentPage) throws Exception {
                // The onSuccess override above only forwards here, so the base success handling is
                // called explicitly.
                super.onSuccess(commentPage);
                removeErrorView();
                isEnd = commentPage.isEnd();
                if (adapter == null) return;
                List<BookComment> list = commentPage.getComments();
                // An empty page one shows the empty view. An empty later page changes nothing
                // except isEnd.
                if (list == null || list.size() == 0) {
                    if (getMode() == 1) {
                        styleEmptyView(R.drawable.without_book_comment, "暂无发布的书评", "", false);
                        showGlobalEmptyView();
                    }
                    return;
                }
                // Page one starts over: rows, the day map and the remembered positions are all
                // cleared, because old positions would point at different rows.
                if (getMode() == 1) {
                    adapter.clearItems();
                    dateGroups.clear();
                    selectedGroup = -1;
                    selectedChild = -1;
                }
                page = getMode();
                // group comments by day (yyyyMMdd key)
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // Comments are handled in response order, so groups appear in the order their day
                // is first seen, and children keep that order. The first comment of a day creates
                // its group and adds it to the adapter. Later comments with the same key are
                // appended to that same DateItem.
                for (BookComment g : list) {
                    long timeDate = g.getDateMills();
                    // The key is formatted in the device's default time zone.
                    String k = sdf.format(timeDate);
                    DateItem dateItem = null;
                    if (dateGroups.containsKey(k)) {
                        dateItem = dateGroups.get(k);
                    } else {
                        dateItem = new DateItem(timeDate);
                    }
                    dateItem.addItemChild(g, null);
                    if (!dateGroups.containsKey(k)) {
                        adapter.addItemGroup(dateItem, null);
                        dateGroups.put(k, dateItem);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loading = false;
                closeProgressDialog();
                // Both refresh indicators are ended, whichever direction started the load.
                BookClubMyCommentFragmentNew.this.listView.setTopRefreshComplete();
                BookClubMyCommentFragmentNew.this.listView.setBottomRefreshComplete();
                // New groups start collapsed. Without expanding every group after each load, a new
                // day's comments would stay hidden under its header.
                for (int i = 0; i < BookClubMyCommentFragmentNew.this.adapter.getGroupCount(); i++) {
                    BookClubMyCommentFragmentNew.this.listView.expandGroup(i);
                }
            }
        };
        task.execute();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Every branch returns true, so the click always counts as handled.
        if (adapter == null) return true;
        BookComment bc = adapter.getChild(groupPosition, childPosition).getData();
        if (bc == null) {
            return true;
        }
        // Remembered so that a later EVENT_COMMENT_COUNTS_CHANGED event can update this row's
        // counts.
        selectedGroup = groupPosition;
        selectedChild = childPosition;
        // The URL is a base path plus the comment id, passed through UrlConfig.makeCheckTokenUrl.
        // The book's title is handed to the web view along with it.
        String makeUrl = UrlConfig.makeCheckTokenUrl("http://m.reader.example/client/community/detail/postId/", bc.getCommentId());
        startActivity(WebViewActivity.createIntent(getActivity(), bc.getBook().getTitle(), makeUrl, false));
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list expand or collapse the group as usual.
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    @Override
    public void onTopRefreshWithProgress() {
        // Old rows stay visible until a non-empty page one arrives and clears them.
        loadComments(1, true);
    }

    @Override
    public boolean onBottomRefresh() {
        // Once the last page is known, it returns false without a request. Otherwise it requests
        // page + 1 and returns true.
        if (isEnd) {
            return false;
        }
        loadComments(this.page + 1, false);
        return true;
    }

    @Override
    public View createHeaderView() {
        return getActivity().getLayoutInflater().inflate(R.layout.item_book_comment_group, null);
    }

    @Override
    public void updateHeaderView(View firstVisibleGroupView, int firstVisibleGroupPos) {
        // With no groups there is nothing to label.
        if (adapter.getGroupCount() <= 0) return;
        // A negative first-visible position is treated as group 0.
        firstVisibleGroupPos = firstVisibleGroupPos < 0 ? 0 : firstVisibleGroupPos;
        TextView tv = (TextView) firstVisibleGroupView.findViewById(R.id.item_book_comment_group_tv);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        DateItem dateItem = adapter.getGroup(firstVisibleGroupPos).getData();
        // Today, yesterday and the group's day are each turned into an 8-digit yyyyMMdd number, so
        // equal numbers mean the same calendar day. Calendar computes yesterday across month and
        // year boundaries.
        long currentSec = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdaySec = Integer.parseInt(sdf.format(yesterday.getTime()));
        String dateStr = sdf.format(new Date(dateItem.getDate()));
        long dataSec = Integer.parseInt(dateStr);
        String text = "";
        if (currentSec == dataSec) {
            text = "今天";
        } else {
            if (yesterdaySec == dataSec) {
                text = "昨天";
            } else {
                // Older days are split from the yyyyMMdd string at digits 0–3, 4–5 and 6–7 into
                // year, month and day, keeping leading zeros.
                text = dateStr.substring(0, 4) + "年" + dateStr.substring(4, 6) + "月" + dateStr.substring(6) + "日";
            }
        }
        tv.setText(text);
    }
}
