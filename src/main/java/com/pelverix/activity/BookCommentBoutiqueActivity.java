/*
 * Shows a pull-to-refresh list of book comments, loaded page by page, plus a header strip of the
 * user's followed books that can expand into a full follow list. onCreate builds the header,
 * attaches both adapters, and starts loadComments(true, 1) and loadFollowBooks(). Comment pages
 * arrive through FetchBookTask callbacks that share currentPage, endReached and loadingInProgress
 * with the refresh listener. Followed books arrive through LoadBooksTask and feed both
 * followAdapter and up to three header tiles. The action bar title marks which list is visible,
 * and the back button and back key use it to return from the follow list.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.CommentBoutiqueAdapter;
import com.pelverix.adapter.SpecialBookSearchAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.BookComment;
import com.pelverix.model.BookGroup;
import com.pelverix.model.BookInfo;
import com.pelverix.model.CommentPage;
import com.pelverix.model.ReplyPraiseStats;
import com.pelverix.task.LoadBooksTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.StatUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import app.device.DeviceInfo;
import app.response.UrlConfig;
import app.task.FetchBookTask;

import kit.StringUtil;

import roboguice.inject.InjectView;

public class BookCommentBoutiqueActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_comment_boutique_follow_list)
    PullToRefreshListView followListView;

    @InjectView(R.id.act_book_comment_boutique_comment_list)
    PullToRefreshListView commentListView;

    @InjectView(R.id.act_book_comment_boutique_comment_layout)
    LinearLayout commentLayout;


    /**
     * Holds the comment rows; page 1 results replace its contents and later pages are appended.
     */
    private CommentBoutiqueAdapter commentAdapter;

    /**
     * Holds every followed book that passes the filter in loadFollowBooks, while the header only
     * shows the first three.
     */
    private SpecialBookSearchAdapter followAdapter;

    private ActionBarConfig actionBar;

    private View moreLine;

    private View baseLine;

    private View flagView;

    private TextView goMoreView;

    private LinearLayout bookLayout;

    /**
     * The action bar title also acts as view state: onGoBack and onKeyDown compare it with this
     * value to tell that the follow list is showing.
     */
    private final String myFollowTitle = "我的关注";

    private final String boutiqueTitle = "书评广场";

    /**
     * Adapter position of the last tapped comment, used by executeEvent to update that row's reply
     * and praise counts.
     */
    private volatile int selectedIndex = 0;

    /**
     * Last page applied to the adapter; a bottom refresh asks for currentPage + 1.
     */
    private int currentPage = 1;

    /**
     * Set from CommentPage.isEnd() on every successful load; once true, bottom refreshes stop
     * requesting pages.
     */
    private boolean endReached = false;

    /**
     * Guards against overlapping comment requests; set in loadComments and cleared only in the
     * task's onFinally.
     */
    private boolean loadingInProgress = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, BookCommentBoutiqueActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        actionBar = new ActionBarConfig("书评广场");
        return actionBar;
    }

    @Override
    protected void onGoBack() {
        // When the follow list is showing, going back swaps to the comment list instead of leaving
        // the activity.
        if (myFollowTitle.equals(actionBar.getTitle())) {
            actionBar.setTitle(boutiqueTitle);
            followListView.setVisibility(View.GONE);
            commentListView.setVisibility(View.VISIBLE);
        } else {
            super.onGoBack();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_comment_boutique;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader();

        commentAdapter = new CommentBoutiqueAdapter(this);
        followAdapter = new SpecialBookSearchAdapter(this);

        commentListView.setAdapter(commentAdapter);
        followListView.setAdapter(followAdapter);

        commentListView.setOnItemClickListener(this);
        followListView.setOnItemClickListener(this);

        // Top refresh reloads page 1 without a progress dialog, which clears and refills the
        // adapter on success.
        commentListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onTopRefresh() {
                loadComments(false, 1);
            }

            @Override
            public boolean onBottomRefresh() {
                // Returns false without loading once the last page is known.
                if (endReached) {
                    return false;
                }
                loadComments(false, currentPage + 1);

                // The next page is applied later through the task callbacks, and onFinally calls
                // setBottomRefreshComplete.
                return false;
            }
        });

        // Both requests start together; only the comment load shows a progress dialog.
        loadComments(true, 1);
        loadFollowBooks();
    }

    @Override
    protected void onRetryButtonClick() {
        // Retrying restarts from page 1 with the progress dialog.
        loadComments(true, 1);
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (event.getWhat() == DeviceInfo.EVENT_COMMENT_COUNTS_CHANGED) {
            // Skips the update when selectedIndex no longer points at a row, for example after a
            // refresh returned fewer items.
            if (selectedIndex > commentAdapter.getCount() - 1) {
                return;
            }
            Map<?, ?> object = event.getExtra();
            // Reply and praise counts arrive as strings in the event extras and are parsed here.
            int reply = Integer.parseInt((String) object.get("reply"));
            int praise = Integer.parseInt((String) object.get("praise"));

            Bundle bundle = new Bundle();
            bundle.putInt("reply", reply);
            bundle.putInt("praise", praise);

            // The adapter change runs on the UI thread via postRunOnUi, and the counts travel in
            // the bundle.
            UITask uiTask = new UITask(this, bundle) {

                @Override
                public void run() {
                    int reply = getExtra().getInt("reply");
                    int praise = getExtra().getInt("praise");
                    Object objComment = commentAdapter.getWrapper(selectedIndex).getData();

                    // Only items implementing ReplyPraiseStats carry counts; other items leave the
                    // list unchanged.
                    if (objComment instanceof ReplyPraiseStats) {
                        ReplyPraiseStats rps = (ReplyPraiseStats) objComment;
                        rps.setReplyCount(reply);
                        rps.setPraiseCount(praise);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            };

            postRunOnUi(uiTask);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView == followListView) {
            if (followAdapter == null) {
                return;
            }
            // Header rows shift click positions. In the comment list, initHeader adds one header,
            // so tapping the first comment gives i = 1 and position 0. Taps on the header give a
            // negative position and are ignored.
            int position = i - followListView.getHeaderViewsCount();
            if (position < 0) {
                return;
            }
            Object item = followAdapter.getWrapper(position).getData();
            if (item instanceof BookInfo) {
                BookInfo book = (BookInfo) item;
                // Opens the followed book's community home page in a WebView, with the book id
                // added by makeCheckTokenUrl.
                String url = UrlConfig.makeCheckTokenUrl("http://m.bookapp.example/client/community/home/", book.getBookId());
                startActivity(WebViewActivity.createIntent(this, book.getBookTitle(), url, false));
            }
        } else if (adapterView == commentListView) {
            if (commentAdapter == null) {
                return;
            }
            int position = i - commentListView.getHeaderViewsCount();
            if (position < 0) {
                return;
            }
            // Recorded before opening the detail page so that a later counts-changed event updates
            // this row.
            this.selectedIndex = position;
            Object item = commentAdapter.getWrapper(position).getData();
            if (item instanceof BookComment) {
                BookComment book = (BookComment) item;
                // Comment details are addressed by comment id, while the title comes from the
                // comment's book.
                String url = UrlConfig.makeCheckTokenUrl("http://m.bookapp.example/client/community/detail/postId/", book.getCommentId());
                startActivity(WebViewActivity.createIntent(this, book.getBook().getTitle(), url, false));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 关注列表显示时，返回键回到书评广场而不退出界面
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (myFollowTitle.equals(actionBar.getTitle())) {
                actionBar.setTitle(boutiqueTitle);
                followListView.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
                // Returning true consumes the back key so the activity stays open.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Adapters are released here because they may still be null if onCreate did not finish.
        if (commentAdapter != null) {
            commentAdapter.destroy();
        }
        if (followAdapter != null) {
            followAdapter.destroy();
        }
    }

    private void trackEvent(String event, String status) {
        // The map uses the event name as its key and the status text as its value, and both are
        // sent to StatUtil.onEvent.
        HashMap<String, String> map = new HashMap<>();
        map.put(event, status);
        StatUtil.onEvent(this, event, map);
    }

    private void initHeader() {
        loadInflater();
        View view = inflater.inflate(R.layout.header_book_comment_boutique, null);
        moreLine = view.findViewById(R.id.header_comment_boutique_more_line);
        baseLine = view.findViewById(R.id.header_comment_boutique_base_line);
        flagView = view.findViewById(R.id.header_comment_boutique_flag);

        goMoreView = (TextView) view.findViewById(R.id.header_comment_boutique_go_more);
        bookLayout = (LinearLayout) view.findViewById(R.id.header_comment_boutique_book_layout);

        // Tapping the more link switches to the full follow list. The title change it makes is
        // what onGoBack and onKeyDown later detect.
        goMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBar.setTitle(myFollowTitle);
                commentListView.setVisibility(View.GONE);
                followListView.setVisibility(View.VISIBLE);
                trackEvent("Comment_More_Click", "更多我的关注点击数");
            }
        });

        // The header belongs only to the comment list and is added as a non-selectable row, which
        // is why click positions subtract getHeaderViewsCount().
        commentListView.addHeaderView(view, null, false);
    }

    private void loadComments(boolean isShowProgressDialog, int requestPage) {
        // Calls made while a request is in flight are dropped, including top and bottom refreshes.
        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        // The dialog is skipped while a retry view is showing.
        if (isShowProgressDialog && retryViewIsHide()) {
            showProgressDialog("");
        }

        FetchBookTask task = new FetchBookTask(this, requestPage) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleCommentPage((CommentPage) o);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a failed first page replaces the layout with a retry view; failures on
                // later pages leave the loaded rows in place.
                if (getType() == 1) {
                    addRetryView(commentLayout, e);
                }
            }

            protected void handleCommentPage(CommentPage commentPage) throws Exception {
                super.onSuccess(commentPage);

                removeRetryView();

                // endReached is updated before the adapter null check so paging stops even if the
                // adapter is gone.
                endReached = commentPage.isEnd();

                if (commentAdapter == null) {
                    return;
                }
                List<BookComment> commentList = commentPage.getComments();
                if (commentList == null || commentList.size() == 0) {
                    // An empty page 1 shows the empty view, while an empty later page only
                    // returns.
                    if (getType() == 1) {
                        setEmptyViewParam("抱歉o(╯□╰)o", "还没有相关内容哟");
                        addEmptyView(commentLayout);
                    }
                    return;
                }
                baseLine.setVisibility(View.VISIBLE);
                flagView.setVisibility(View.VISIBLE);
                // A page 1 result replaces the list, which makes a top refresh reset it; other
                // pages append.
                if (getType() == 1) {
                    commentAdapter.clearItems();
                }
                // currentPage takes getType(), the same value tested against 1 above, so the next
                // bottom refresh requests one more than this.
                currentPage = getType();

                for (BookComment comment : commentList) {
                    commentAdapter.addItem(comment, null);
                }
                commentAdapter.notifyDataSetChanged();
                trackEvent("Comment_Request", "COMMENT_REQUEST_PAGE = " + currentPage);
            }

            @Override
            protected boolean isOpened() {
                return false;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Clears the guard and ends both refresh indicators whether the load succeeded or
                // failed.
                loadingInProgress = false;
                closeProgressDialog();
                commentListView.setTopRefreshComplete();
                commentListView.setBottomRefreshComplete();
            }
        };
        task.execute();
    }

    private void loadFollowBooks() {
        new LoadBooksTask(this, new BookGroup(-1, ""), false, null, false) {

            @Override
            protected void onSuccess(List<Book> o) throws Exception {
                handleFollowBooks(o);
            }

            protected void handleFollowBooks(List<Book> ls) throws Exception {
                super.onSuccess(ls);

                if (ls == null || ls.size() == 0) {
                    return;
                }

                // i walks all books while j counts only books that are kept, so header tiles fill
                // slots 0, 1 and 2 with no gaps.
                for (int i = 0, j = 0; i < ls.size(); i++) {
                    Book book = ls.get(i);

                    if (book.isImportedBook()) {
                        continue;
                    }

                    if (StringUtil.isNotEmpty(book.getTmpImportFilePath())) {
                        continue;
                    }

                    // A lower-cased empty path, or one ending in .txt, .epub or .pdf, excludes the
                    // book from the follow list.
                    String s = StringUtil.toLowerCase(FileUtil.getBookFilePath(book));
                    if (s.isEmpty() || s.endsWith(".txt") || s.endsWith(".epub") || s.endsWith(".pdf")) {
                        continue;
                    }

                    BookInfo bookInfo = new BookInfo();
                    bookInfo.setCartoon(book.isCartoonBook());
                    bookInfo.setBookId(book.getBookID());
                    bookInfo.setBookTitle(book.getBookTitle());
                    bookInfo.setBookCoverURL(book.getBookCoverURL());

                    followAdapter.addItem(bookInfo, null);
                    bindFollowBook(j, bookInfo);
                    j++;
                }

                followAdapter.notifyDataSetChanged();
                bookLayout.setVisibility(View.VISIBLE);

                // The more link and its divider appear only when more books exist than the three
                // header tiles can show; with exactly three they stay hidden.
                if (followAdapter.getCount() > 3) {
                    goMoreView.setVisibility(View.VISIBLE);
                    moreLine.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        }.execute();
    }

    private void bindFollowBook(int position, final BookInfo bookInfo) {
        // Only the first three kept books get a tile. Each tile is a child of bookLayout whose
        // child 0 is the cover and child 1 the title.
        if (position > 2) {
            return;
        }
        LinearLayout layout = (LinearLayout) bookLayout.getChildAt(position);
        layout.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) layout.getChildAt(0);
        TextView titleView = (TextView) layout.getChildAt(1);

        titleView.setText(bookInfo.getBookTitle().trim());
        loadCover(bookInfo.getBookCoverURL(), imageView);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlConfig.makeCheckTokenUrl("http://m.bookapp.example/client/community/home/", bookInfo.getBookId());
                startActivity(WebViewActivity.createIntent(BookCommentBoutiqueActivity.this, bookInfo.getBookTitle(), url, false));
            }
        });
    }

    private void loadCover(String url, ImageView imageView) {
        // An empty cover URL, or any exception while resolving or loading it, falls back to the
        // default book drawable.
        if (StringUtil.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ic_book_default);
            return;
        }

        try {
            // The cover URL is passed through ApiClient.getCdnUrl and then used as both the image
            // key and the address.
            url = ApiClient.getCdnUrl(url);
            ImageLoaderUtil.displayDefaultImage(url, url, imageView, R.drawable.ic_book_default);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.ic_book_default);
        }
    }
}
