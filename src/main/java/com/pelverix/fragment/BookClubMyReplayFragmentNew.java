/*
 * Shows a paged list of BookComment entries in a pinned-header expandable list, grouped under one
 * header per calendar day. loadReplies runs a FetchByModeTask. Its success handler merges each
 * page into dateGroups and the BookReplayAdapter. Its finally handler clears the loading guard,
 * ends the refresh indicators and expands every group. Pulling down reloads page one, and pulling
 * up requests page + 1 until a page reports isEnd. Tapping an entry records its positions and
 * opens DiscussDetailActivity, and an EVENT_COMMENT_COUNTS_CHANGED event later writes the new
 * reply and praise counts back into that row.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.adapter.BookReplayAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.BookComment;
import com.pelverix.model.CommentPage;
import com.pelverix.model.DateItem;
import com.pelverix.widget.PinnedHeaderExpandableListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.DeviceInfo;
import app.task.FetchByModeTask;
import roboguice.inject.InjectView;

/**
 * 我的回复fragment
 *
 */
public class BookClubMyReplayFragmentNew extends SuperFragment implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener,
        PinnedHeaderExpandableListView.OnRefreshListener,
        PinnedHeaderExpandableListView.HeaderProvider {

    @InjectView(R.id.act_book_club_create_expand_lv)
    PinnedHeaderExpandableListView listView;

    /**
     * Created in onViewCreated. The result handler and the click handler return early while it is
     * null.
     */
    private BookReplayAdapter adapter;

    /**
     * Positions of the last opened reply, -1 until a child is clicked. A reload of page one
     * resets them to -1.
     */
    private volatile int selectedGroup = -1;
    private volatile int selectedChild = -1;

    /**
     * Last page actually merged into the list. Only a non-empty response moves it, so after a
     * failed pull-up the same next page is requested again.
     */
    private int page = 1;

    /**
     * Taken from every successful response, empty or not. While it is true, a pull-up starts no
     * request.
     */
    private boolean isEnd = false;

    /**
     * Set before a task starts and cleared in onFinally. Any load requested in between is dropped.
     */
    private boolean loading = false;

    /**
     * Maps a yyyyMMdd key to the DateItem already in the adapter. It survives across pages, so an
     * entry from a day already shown joins that day's group.
     */
    private volatile Map<String, DateItem> dateGroups = new HashMap<String, DateItem>();

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_by_create;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.adapter = new BookReplayAdapter(getActivity());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnChildClickListener(this);
        this.listView.setOnGroupClickListener(this);
        // The refresh listener is attached before the first load starts. The loading flag still
        // blocks any pull until that request ends.
        this.listView.setOnRefreshListener(this);
        loadReplies(1, true);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        if (adapter == null) return true;
        // Rows whose data is null are ignored, but the click is still consumed.
        BookComment bc = adapter.getChild(groupPosition, childPosition).getData();
        if (bc == null) {
            return true;
        }
        selectedGroup = groupPosition;
        // Kept so that a later EVENT_COMMENT_COUNTS_CHANGED event can update this row's counts.
        selectedChild = childPosition;
        // The detail screen receives the comment id, the book title and this class's name.
        startActivity(DiscussDetailActivity.createIntent(getActivity(), bc
                .getCommentId(), bc.getBook().getTitle(),BookClubMyReplayFragmentNew.class.getName()));
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning false lets the list toggle the group normally.
        return false;
    }

    @Override
    public View createHeaderView() {
        // The pinned header uses the group row layout, and updateHeaderView below sets nothing on
        // it.
        return getActivity().getLayoutInflater().inflate(R.layout.item_book_comment_group, null);
    }

    @Override
    public void updateHeaderView(View firstVisibleGroupView, int firstVisibleGroupPos) {

    }

    @Override
    public void onTopRefreshWithProgress() {
        // A pull-down reload shows a dialog. Old rows stay until a non-empty page one replaces
        // them.
        loadReplies(1, true);
    }

    @Override
    public boolean onBottomRefresh() {
        // Once the last page is known, a pull-up returns false and sends no request.
        if (isEnd) {
            return false;
        }
        loadReplies(this.page + 1, false);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.destory();
        }
        // The day map is cleared along with the adapter, so a new view does not merge into groups
        // from the old one.
        dateGroups.clear();
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (event.getWhat() == DeviceInfo.EVENT_COMMENT_COUNTS_CHANGED) {
            // Nothing is updated unless an entry was opened from this list.
            if (this.selectedGroup >= 0 && this.selectedChild >= 0) {
                Map<String, String> data = (Map<String, String>) event.getExtra();
                // Both values must parse as integers. They reach the UI task through a Bundle.
                int reply = Integer.parseInt(data.get("reply"));
                int praise = Integer.parseInt(data.get("praise"));
                Bundle bundle = new Bundle();
                bundle.putInt("reply", reply);
                bundle.putInt("praise", praise);
                // The adapter is updated in the posted task, using selectedGroup and selectedChild
                // as they are when it runs.
                postRunOnUi(new UITask(getActivity(), bundle) {
                    @Override
                    public void run() {
                        final int replyNum = getExtra().getInt("reply");
                        final int praiseNum = getExtra().getInt("praise");
                        try {
                            // Positions that no longer exist throw here, and the error is
                            // only printed.
                            BookComment bc = adapter.getChild(selectedGroup, selectedChild).getData();
                            bc.setReply(replyNum);
                            // The praise count goes into the rank field.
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

    /**
     * 加载回复列表
     */
    private void loadReplies(int pagePara, boolean showProgress) {
        if (loading) return;
        loading = true;
        // A dialog is shown only when requested and no error view is attached.
        if (showProgress) {
            if (isErrorViewDetached()) {
                showProgressDialog("");
            }
        }
        // The handlers read the requested page back through getMode(). Page one resets the list,
        // and the value becomes page.
        FetchByModeTask task = new FetchByModeTask(getActivity(), 1, pagePara) {

            @Override
            protected void onSuccess(Object result) throws Exception {
                handleResult((CommentPage) result);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a failure on page one shows the global error view.
                if (getMode() == 1) {
                    showGlobalError(e);
                }
            }

            protected void handleResult(CommentPage commentPage) throws Exception {
                // The override above forwards here, so the base success handling is called
                // explicitly.
                super.onSuccess(commentPage);
                removeErrorView();
                isEnd = commentPage.isEnd();
                if (adapter == null) return;
                List<BookComment> list = commentPage.getComments();
                // An empty page one shows the empty view with its own message. An empty later page
                // changes nothing apart from isEnd.
                if (list == null || list.size() == 0) {
                    if (getMode() == 1) {
                        styleEmptyView(R.drawable.without_book_comment, "暂无回复的书评", "", false);
                        showGlobalEmptyView();
                    }
                    return;
                }
                // Page one replaces everything, including the remembered positions, which would
                // otherwise point at rows that moved.
                if (getMode() == 1) {
                    adapter.clearItems();
                    dateGroups.clear();
                    selectedGroup = -1;
                    selectedChild = -1;
                }
                page = getMode();
                // group replies by day (yyyyMMdd key)
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // Entries are handled in response order. The first entry of a day creates its
                // group and adds it to the adapter, and later entries of that day are appended to
                // it.
                for (BookComment g : list) {
                    long timeDate = g.getDateMills();
                    // The day key uses the device's default time zone.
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
                BookClubMyReplayFragmentNew.this.listView.setTopRefreshComplete();
                BookClubMyReplayFragmentNew.this.listView.setBottomRefreshComplete();
                // Groups start collapsed, so every group is expanded after each load to keep newly
                // added entries visible.
                for (int i = 0; i < BookClubMyReplayFragmentNew.this.adapter.getGroupCount(); i++) {
                    BookClubMyReplayFragmentNew.this.listView.expandGroup(i);
                }
            }
        };
        task.execute();
    }
}
