/*
 * Shows a paged, pull-to-refresh list for a book-club screen, holding either discussion posts or
 * book comments, as chosen by the hosting BookClubSpecialActivity in onCreate. loadPage gates
 * requests with isLoading, then dispatches to FetchSectionTask for posts or FetchDetailTask for
 * comments. Each result handler replaces the list on page 1, appends on later pages, and records
 * isEnd and currentPage, which onBottomRefresh uses to decide whether to fetch more. A click
 * stores the tapped position, and a later counts-changed event patches reply and praise numbers on
 * that same row.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import app.response.UrlConfig;
import app.task.FetchDetailTask;
import app.task.FetchSectionTask;

import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adapter.BookClubCommentAdapter;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.BookComment;
import com.pelverix.model.CommentPage;
import com.pelverix.model.PostListPage;
import com.pelverix.model.Post;

import java.util.List;
import java.util.Map;

import kit.DensityUtil;
import kit.StringUtil;

import roboguice.inject.InjectView;

import app.device.DeviceInfo;

import loader.BookCommentLoader;
import loader.CommentLoader;
import loader.SpecialCommentLoader;

/**
 * 讨论区公用的 fragment
 */
public class BookClubCommentFragment extends SuperFragment implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener {

    /**
     * Pull-to-refresh list whose top and bottom gestures call onTopRefresh and onBottomRefresh.
     */
    @InjectView(R.id.act_book_club_list_view)
    PullToRefreshListView listView;

    private String topicId;

    // 列表数据
    private BookClubCommentAdapter adapter;
    // 当前页码
    private int currentPage = 1;
    // 是否已到末页
    private boolean isEnd = false;
    // 是否正在加载
    private boolean isLoading = false;
    /**
     * Footer shown once the last page has been reached and rows exist; page-1 loads hide it again.
     */
    private TextView emptyFooter;

    /**
     * Created in onCreate from the "tab_name" argument, which is -1 when there are no arguments,
     * and passed to whichever fetch task runs.
     */
    private CommentLoader loader;
    private String bookId;

    // 是否为专题列表
    private boolean isSpecialList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a BookClubSpecialActivity; any other activity makes these casts throw
        // ClassCastException.
        super.onCreate(savedInstanceState);

        int tabName = -1;
        if (getArguments() != null) {
            tabName = getArguments().getInt("tab_name");
        }

        isSpecialList = ((BookClubSpecialActivity) getActivity()).isSeekMode();

        if (isSpecialList) {
            loader = SpecialCommentLoader.create(tabName);
        } else {
            bookId = ((BookClubSpecialActivity) getActivity()).getBookId();
            topicId = ((BookClubSpecialActivity) getActivity()).getBookTitle();
            loader = BookCommentLoader.create(tabName);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_refresh_list_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addEmptyFooter();

        adapter = new BookClubCommentAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1, with progress, on each resume while the list has fewer than 40 rows;
        // with 40 or more, the loaded pages are kept.
        if (adapter == null || adapter.getCount() >= 40)
            return;
        loadPage(1, true);
    }

    private void addEmptyFooter() {
        emptyFooter = new TextView(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 40));
        emptyFooter.setLayoutParams(lp);
        emptyFooter.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyFooter.setPadding(0, DensityUtil.dip2px(getActivity(), 8), 0, 0);
        emptyFooter.setText("已显示全部");
        emptyFooter.setTextColor(0xff919191);
        emptyFooter.setBackgroundResource(R.color.global_bg);
        emptyFooter.setVisibility(View.GONE);
        // Added as a non-selectable footer before the adapter is set.
        listView.addFooterView(emptyFooter, null, false);
    }

    /**
     * Written by clicks and read by executeEvent, so the counts update goes to the row opened
     * last.
     */
    private volatile int selectedPosition = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position into an adapter index by removing header rows; taps on
        // headers give a negative index and are ignored.
        selectedPosition = position - listView.getHeaderViewsCount();

        if (selectedPosition < 0)
            return;
        ItemHolder item = adapter.getItemHolder(selectedPosition);

        if (item == null)
            return;

        Object desc = item.getData();

        String frmWhere = EventTarget.any.getUri();
        // Passes the subclass name when this is a BookClubCommentFragmentChild, and this class's
        // name otherwise.
        if (this instanceof BookClubCommentFragmentChild) {
            frmWhere = BookClubCommentFragmentChild.class.getName();
        } else if (this instanceof BookClubCommentFragment) {
            frmWhere = BookClubCommentFragment.class.getName();
        }

        if (desc instanceof Post) {
            Post post = (Post) desc;
            startActivity(DiscussDetailActivity.createIntent(getActivity(), post.getPostId(), frmWhere));
        } else if (desc instanceof BookComment) {
            BookComment comment = (BookComment) desc;
            // Book comments open in a web view at a token-checked detail URL built from the
            // comment id and titled with the book title.
            String url = UrlConfig.makeCheckTokenUrl("http://m.bookclub.example/client/community/detail/postId/", comment.getCommentId());
            startActivity(WebViewActivity.createIntent(getActivity(), comment.getBook().getTitle(), url, false));
        }

    }

    @Override
    public void onTopRefresh() {
        loadPage(1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        if (isEnd) {
            if (adapter.getCount() > 0) {
                emptyFooter.setVisibility(View.VISIBLE);
            }
            return false;
        }
        loadPage(currentPage + 1, false);
        return true;
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);

        // Only the comment-counts event is handled; the new reply and praise values arrive as
        // strings in a map extra, and a missing or non-numeric value makes Integer.parseInt throw.
        if (event.getWhat() == DeviceInfo.EVENT_COMMENT_COUNTS_CHANGED) {
            final int position = selectedPosition;
            if (position > adapter.getCount() - 1)
                return;

            final Map<String, String> params = (Map<String, String>) event.getExtra();
            int reply = Integer.parseInt(params.get("reply"));
            int praise = Integer.parseInt(params.get("praise"));

            Bundle bd = new Bundle();
            bd.putInt("reply", reply);
            bd.putInt("praise", praise);

            postRunOnUi(new UITask(getActivity(), bd) {

                @Override
                public void run() {
                    Bundle bd = getExtra();
                    int reply = bd.getInt("reply");
                    int praise = bd.getInt("praise");

                    // Checked again on the UI thread, since the adapter may have been cleared or
                    // shrunk after the event arrived.
                    if (position > adapter.getCount() - 1)
                        return;
                    ItemHolder holer = adapter.getItemHolder(position);
                    if (holer == null)
                        return;
                    Object data = holer.getData();
                    if (data instanceof Post) {
                        Post post = (Post) data;
                        post.setReplyCount(reply);
                        post.setPraiseCount(praise);
                    } else if (data instanceof BookComment) {
                        BookComment comment = (BookComment) data;
                        comment.setReply(reply);
                        // For book comments, the praise value is stored through setRank.
                        comment.setRank(praise);
                    }
                    adapter.notifyDataSetChanged();
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // Releases the adapter's resources when the fragment is destroyed.
            adapter.destroy();
        }
    }

    private void loadPage(int index, boolean showProgress) {
        // Requests made while a load is running are dropped, not queued.
        if (isLoading)
            return;

        if (index == 1)
            emptyFooter.setVisibility(View.GONE);

        // The progress dialog appears only when requested, visible to the user and still on its
        // first load; pull refreshes pass false.
        if (showProgress && getUserVisibleHint() && isUserVisiableAndFirstLoading()) {
            showProgressDialog("加载中...");
        }
        if (isSpecialList) {
            loadPostList(index);
        } else {
            loadCommentList(index);
        }
    }

    /**
     * 加载书友讨论
     *
     * @param index 页码
     */
    private void loadPostList(int index) {
        new FetchSectionTask(getActivity(), index, loader) {

            @Override
            protected void onSuccess(Object jxModel) throws Exception {
                handlePostResult((PostListPage) jxModel);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                isLoading = true;
            }

            protected void handlePostResult(PostListPage list) throws Exception {
                super.onSuccess(list);
                removeErrorView();
                removeEmptyView();
                // isEnd is updated before the adapter check, so the end state is kept even if the
                // adapter is gone.
                isEnd = list.isEnd();
                if (adapter == null)
                    return;
                List<Post> sections = list.getPosts();
                if (sections == null || sections.size() == 0) {
                    // An empty first page shows the empty view; an empty later page leaves the
                    // existing rows unchanged.
                    if (getIndex() == 1) {
                        setEmptyViewText("抱歉o(╯□╰)o", "还没有相关内容哟");
                        showGlobalEmptyView();
                    }
                    return;
                }
                if (getIndex() == 1) {
                    adapter.clear();
                }
                currentPage = getIndex();
                for (Post p : sections) {
                    adapter.addItem(p, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Errors replace the screen only on page 1; a failed later page keeps the rows
                // already shown.
                if (getIndex() == 1) {
                    // show exception view.
                    showGlobalError(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Both refresh indicators are reset, because the same task serves top and bottom
                // refreshes.
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                closeProgressDialog();
                isLoading = false;
            }

            @Override
            protected boolean isOpened() {
                return false;
            }

        }.execute();
    }

    /**
     * 加载书评
     *
     * @param index 页码
     */
    private void loadCommentList(int index) {
        // Without a book id, nothing is fetched; indicators and the dialog are reset, and
        // isLoading is never set, so later calls proceed.
        if (StringUtil.isEmpty(bookId)) {
            listView.setTopRefreshComplete();
            listView.setBottomRefreshComplete();
            closeProgressDialog();
            return;
        }
        // task return CommentPage
        new FetchDetailTask(getActivity(), bookId, loader, index) {

            @Override
            protected void onSuccess(Object jxModel) throws Exception {
                handleCommentResult((CommentPage) jxModel);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                isLoading = true;
            }

            protected void handleCommentResult(CommentPage commentsPage) throws Exception {
                super.onSuccess(commentsPage);
                removeErrorView();
                removeEmptyView();
                isEnd = commentsPage.isEnd();
                if (adapter == null) {
                    return;
                }
                List<BookComment> sections = commentsPage.getComments();
                if (sections == null || sections.size() == 0) {//没有数据展示
                    if (getIndex() == 1) {//第一页
                        // An empty first page shows the no-comments image and prompt, passing
                        // false to styleEmptyView.
                        styleEmptyView(R.drawable.without_book_comment, "该书暂无评论", "立即评论一下吧", false);
                        showGlobalEmptyView();
                    }
                    return;
                }
                if (getIndex() == 1) {
                    adapter.clear();
                }
                currentPage = getIndex();
                for (BookComment c : sections) {
                    adapter.addItem(c, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                closeProgressDialog();
                isLoading = false;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (getIndex() == 1) {
                    showGlobalError(e);
                }
            }

            @Override
            protected boolean isOpened() {
                return false;
            }
        }.execute();
    }

}
