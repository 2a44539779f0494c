/*
 * Shows one discussion with its replies. Every factory goes through build, which stores id, type,
 * title and source; the public ones only pick type 0 (post), 1 (book comment) or 3 (chapter
 * discussion) and a title. createIntent with a book title and buildBookDiscussIntent produce the
 * same Intent, as do createChapterIntent and buildChapterDiscussIntent. onCreate runs a single
 * CommentListTask for page 1, writing the header into the text view and appending the replies to
 * the adapter.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.DiscussDetailAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.CommentPage2.CommentHeader;
import com.pelverix.model.CommentPage2.CommentReply;
import com.pelverix.task.CommentListTask;

import java.util.List;

import kit.StringUtil;
import roboguice.inject.InjectView;

/**
 * One post, book comment or chapter discussion with its replies (type 0 post, 1 book comment,
 * 3 chapter discussion, as CommentListTask loads them).
 */
public class DiscussDetailActivity extends SupperActivity {

    @InjectView(R.id.act_discuss_detail_head)
    TextView headText;
    @InjectView(R.id.act_discuss_detail_list)
    ListView listView;

    private DiscussDetailAdapter adapter;

    private static Intent build(Context context, String id, int type, String title, String from) {
        Intent intent = new Intent(context, DiscussDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        return intent;
    }

    public static Intent createIntent(Context context, String postId, String from) {
        // Posts get a fixed title instead of one passed in.
        return build(context, postId, 0, "帖子详情", from);
    }

    public static Intent createIntent(Context context, String commentId, String bookTitle, String from) {
        return build(context, commentId, 1, bookTitle, from);
    }

    public static Intent createChapterIntent(Context context, String discussId, String chapterName, String from) {
        return build(context, discussId, 3, chapterName, from);
    }

    public static Intent buildBookDiscussIntent(Context context, String commentId, String title, String from) {
        return build(context, commentId, 1, title, from);
    }

    public static Intent buildChapterDiscussIntent(Context context, String discussId, String title, String from) {
        return build(context, discussId, 3, title, from);
    }

    public static Intent buildSeekDiscussIntent(Context context, String postId, String from) {
        return build(context, postId, 0, "书荒互助", from);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        // An empty or missing title falls back to the generic detail title.
        return new ActionBarConfig(StringUtil.isEmpty(title) ? "评论详情" : title);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_discuss_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DiscussDetailAdapter(this);
        listView.setAdapter(adapter);
        // The type defaults to 0 (post) when absent; only page 1 is requested and no further pages
        // are loaded.
        new CommentListTask(this, getIntent().getStringExtra("id"), getIntent().getIntExtra("type", 0), 1) {
            @Override
            protected void onHeaderLoaded(CommentHeader header) {
                if (header != null) {
                    // The header is shown as nickname, a full-width colon, then the content.
                    headText.setText(header.getNick() + "：" + header.getContent());
                }
            }

            @Override
            protected void onRepliesLoaded(List<CommentReply> replies) {
                // A null reply list leaves the list as it is.
                if (replies == null) {
                    return;
                }
                for (CommentReply reply : replies) {
                    adapter.addItem(reply, null);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
