/*
 * Pages through the comments of one user, whose id arrives as the user_id extra. onCreate requests
 * page 1 and installs a scroll listener that asks for the next page whenever the last row is
 * visible. loadPage uses the loading flag to drop requests while one is running. The success
 * callback updates page and end from the result.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.PersonHomePageCommentAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.CommentItem;
import com.pelverix.model.TransListResult;
import com.pelverix.task.LoadChapterListTask;

import roboguice.inject.InjectView;

/**
 * All comments and replies of one user (userservice/GetUserDynamics), page by page.
 */
public class PersonHomePageCommentListActivity extends SupperActivity {

    @InjectView(R.id.act_simple_list_view)
    ListView listView;

    private PersonHomePageCommentAdapter adapter;
    /**
     * Highest page appended so far. It stays 0 until the first page succeeds, so scrolling after a
     * failed first load asks for page 1 again.
     */
    private int page = 0;
    private boolean end = false;
    private boolean loading = false;

    public static Intent createIntent(Context context, String userId) {
        Intent intent = new Intent(context, PersonHomePageCommentListActivity.class);
        intent.putExtra("user_id", userId);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("全部评论");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PersonHomePageCommentAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                // onScroll fires repeatedly while the bottom stays in view, and the loading check
                // inside loadPage keeps these calls from starting duplicate requests. The total >
                // 0 test stops a request while no rows are shown yet.
                if (total > 0 && first + visible >= total && !end) {
                    loadPage(page + 1);
                }
            }
        });
        loadPage(1);
    }

    private void loadPage(final int pageNo) {
        if (loading) {
            return;
        }
        loading = true;
        new LoadChapterListTask(this, getIntent().getStringExtra("user_id"), pageNo) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                TransListResult result = (TransListResult) o;
                // A missing result or a missing list counts as the last page, so later scrolling
                // requests nothing more.
                if (result == null || result.getTrans() == null) {
                    end = true;
                    return;
                }
                page = pageNo;
                // The server's end flag decides whether more pages are fetched. For example, page
                // 3 with isEnd() true stops further loads on scroll.
                end = result.isEnd();
                for (CommentItem item : result.getTrans()) {
                    adapter.addItem(item, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Cleared after success and failure alike; otherwise one failed request would
                // block every later page.
                loading = false;
            }
        }.execute();
    }
}
