/*
 * Lists the user's books that have notes, with a header showing the total note count. onCreate
 * adds the header, sets the adapter and starts UserNotesUploadTask. Whatever the sync outcome, its
 * onFinally runs loadNotes, which fills the adapter from UserNotesLoadAllBookTask's map of book
 * summaries. A NOTES_CHANGED event repeats that sync-then-load path, and tapping a book row opens
 * UserNotesDetailListActivity for it.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import event.EventTypes;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.pelverix.R;
import com.pelverix.adapter.UserNotesListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.PageInfoPositionRecordDao.BookSummary;
import com.pelverix.task.UserNotesLoadAllBookTask;
import com.pelverix.task.UserNotesUploadTask;

import java.util.Map;

import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * 我的笔记列表界面
 */
public class UserNotesListActivity extends SupperActivity implements AdapterView.OnItemClickListener {
    @InjectView(R.id.act_user_notes_list)
    ListView notesList;

    @InjectView(R.id.act_user_notes_root_layout)
    LinearLayout rootLayout;
    /**
     * Not injected. It is set from the inflated header in addCountHeader, which must run before
     * loadNotes writes to it.
     */
    TextView bookCountView;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserNotesListActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("我的笔记");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        addCountHeader();
        adapter = new UserNotesListAdapter(this);
        notesList.setAdapter(adapter);
        notesList.setOnItemClickListener(this);
        syncNotes();
    }

    private void addCountHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_user_cloud_bf_layout, null);
        bookCountView = (TextView) headerView.findViewById(R.id.tv_book_num);
        notesList.addHeaderView(headerView);
    }

    private void syncNotes() {
        new UserNotesUploadTask(this) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在同步笔记...");
            }

            @Override
            protected void onSuccess(Object t) throws Exception {
                onSynced((Boolean) t);
            }

            protected void onSynced(Boolean isSuccess) throws Exception {
                super.onSuccess(isSuccess);
                ToastUtil.show(this.getContext(), "自动同步任务已完成!");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancelled sync closes the screen instead of going through the default
                // exception handling.
                if (e instanceof OperationCanceledException) {
                    finish();
                } else
                    super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                // Loading starts only after the sync ends, so the list shows the synced state.
                loadNotes();
            }
        }.execute();
    }

    private void loadNotes() {
        new UserNotesLoadAllBookTask(this) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                onNotesLoaded((Map<String, BookSummary>) t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载笔记...");
            }

            protected void onNotesLoaded(Map<String, BookSummary> map) throws Exception {
                super.onSuccess(map);
                adapter.clearItems();
                // A null or empty map shows the empty view with a reading hint and sets the count
                // to 0.
                if (map == null || map.size() == 0) {
                    setEmptyViewParam(R.drawable.without_icon_read_note, "暂无笔记", "阅读时,选中文字写下你的感悟吧", false);
                    addEmptyView(rootLayout);
                    bookCountView.setText(String.format("共%d条笔记", 0));
                    return;
                }

                // i tracks the position in the map's iteration order so the last book hides its
                // divider. cnt sums note counts; books with 3 and 5 notes give "共8条笔记".
                int i = 0;
                int cnt = 0;
                for (BookSummary bs : map.values()) {
                    if (i == map.size() - 1) {
                        bs.setShowDivider(false);
                    }
                    adapter.addItem(bs, null);
                    i++;
                    cnt += bs.getNoteCount();
                }
                bookCountView.setText(String.format("共%d条笔记", cnt));
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                if (adapter == null)
                    return;
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private UserNotesListAdapter adapter;

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // NOTES_CHANGED is sent by the detail screen after a delete. The sync path reloads the list
        // when it finishes.
        if (event.getWhat() == EventTypes.NOTES_CHANGED) {
            syncNotes();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.destory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header rows. With one header, position 0 is the header and is
        // ignored, and position 1 maps to adapter item 0.
        int headerCount = notesList.getHeaderViewsCount();
        if (position < headerCount)
            return;
        int realPos = position - headerCount;
        BookSummary bs = adapter.getItem(realPos).getData();
        if (bs == null)
            return;
        Intent intent = UserNotesDetailListActivity.createIntent(this, bs);
        startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_notes;
    }
}
