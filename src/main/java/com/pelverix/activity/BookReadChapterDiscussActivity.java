/*
 * Shows one chapter's discussions as two sections, hot and latest, each under a header row, and
 * posts a new discussion through ReaderApi.createDiscuss. A successful post clears the box and
 * reloads the list, and load rebuilds every row, so the list always reflects the latest fetch.
 * Tapping a discussion row opens its detail page; header and placeholder rows do nothing.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.ChapterDiscussListAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.CommentHeader;
import com.pelverix.model.Discuss;
import com.pelverix.model.DiscussListResult;
import com.pelverix.model.PlaceholderModel;
import com.pelverix.task.ChapterLoadTask2;

import java.util.List;

import app.api.ReaderApi;
import kit.ToastUtil;
import roboguice.inject.InjectView;

/**
 * The discussion of one chapter: the hot and the latest discussions, and a box to write one
 * (action/CreateDiscuss).
 */
public class BookReadChapterDiscussActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_chapter_discuss_list)
    ListView listView;
    @InjectView(R.id.act_chapter_discuss_edit)
    EditText discussEdit;
    @InjectView(R.id.act_chapter_discuss_send)
    Button sendButton;

    private ChapterDiscussListAdapter adapter;
    /**
     * Read once in onCreate; both loading and posting use it.
     */
    private String chapterId;

    public static Intent createIntent(Context context, String chapterId, String chapterTitle, Book book) {
        Intent intent = new Intent(context, BookReadChapterDiscussActivity.class);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_title", chapterTitle);
        intent.putExtra("book", book);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        // The chapter title given by the caller becomes the bar title.
        return new ActionBarConfig(getIntent().getStringExtra("chapter_title"));
    }

    @Override
    protected int getContentView() {
        return R.layout.act_chapter_discuss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chapterId = getIntent().getStringExtra("chapter_id");
        adapter = new ChapterDiscussListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        sendButton.setOnClickListener(this);
        load();
    }

    private void load() {
        new ChapterLoadTask2(this, chapterId, 1, 20) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                DiscussListResult result = (DiscussListResult) o;
                // Rows are cleared before rebuilding, so a reload after posting replaces the list
                // instead of appending to it.
                adapter.clear();
                addSection("热门评论", result == null ? null : result.getHotDiscusss());
                addSection("最新评论", result == null ? null : result.getDiscusss());
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Each section always gets a header; an empty or null list gets a single placeholder row.
     * Example: no hot discussions and three latest ones give header, placeholder, header and three
     * discussion rows, six rows in all.
     */
    private void addSection(String title, List<Discuss> discusses) {
        adapter.addItem(new CommentHeader(title), null);
        if (discusses == null || discusses.isEmpty()) {
            adapter.addItem(new PlaceholderModel(), null);
            return;
        }
        for (Discuss d : discusses) {
            adapter.addItem(d, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only Discuss rows open a detail page; header and placeholder rows carry other data and
        // are skipped.
        Object data = adapter.getItem(position).getData();
        if (data instanceof Discuss) {
            // The numeric discussion id is passed as a string, together with the chapter title and
            // this class as the source.
            startActivity(DiscussDetailActivity.buildChapterDiscussIntent(this, String.valueOf(((Discuss) data).getId()),
                    getIntent().getStringExtra("chapter_title"), BookReadChapterDiscussActivity.class.getName()));
        }
    }

    @Override
    public void onClick(View v) {
        // Input is trimmed, so text made only of spaces is rejected like an empty box.
        final String content = discussEdit.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtil.show(this, "请输入评论内容");
            return;
        }
        // The button stays disabled until onFinally, so one tap sends one discussion.
        sendButton.setEnabled(false);
        new BaseRoboAsyncTask<Boolean>(this) {
            @Override
            protected Boolean run() throws Exception {
                return new ReaderApi().createDiscuss(chapterId, content);
            }

            @Override
            protected void onSuccess(Boolean ok) throws Exception {
                super.onSuccess(ok);
                // The box is cleared only on success; after a failure the text stays for another
                // try.
                discussEdit.setText("");
                load();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(BookReadChapterDiscussActivity.this, "评论发表失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                sendButton.setEnabled(true);
            }
        }.execute();
    }
}
