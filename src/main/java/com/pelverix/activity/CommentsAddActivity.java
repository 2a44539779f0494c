/*
 * Posts a book comment with a star rating. A tap on submit trims the text, refuses empty text and
 * ignores taps while a post is running. Otherwise it sends the book id, the text and the rounded
 * rating through ReaderApi.addBookComment in a BaseRoboAsyncTask. When onSuccess runs it sends
 * event 101 to BookClubSpecialActivity and closes; on failure it shows an error and stays open.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.pelverix.R;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;

import app.api.ReaderApi;
import kit.StringUtil;
import kit.ToastUtil;
import roboguice.inject.InjectView;

/**
 * Writes a comment on a book (action/AddComment) with a star rating; after it is posted the book
 * club's comment tabs reload (event 101) and the screen closes.
 */
public class CommentsAddActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_comments_add_content)
    EditText contentEdit;
    @InjectView(R.id.act_comments_add_rating)
    RatingBar ratingBar;
    @InjectView(R.id.act_comments_add_submit)
    Button submitButton;

    private boolean posting = false;

    public static Intent createIntent(Context context, String bookId, String bookTitle) {
        Intent intent = new Intent(context, CommentsAddActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_title", bookTitle);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        String title = getIntent().getStringExtra("book_title");
        // Without a book title the bar shows a generic title; otherwise the title is wrapped in
        // book-name brackets.
        return new ActionBarConfig(StringUtil.isEmpty(title) ? "发表评论" : "评论《" + title + "》");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_comments_add;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String content = contentEdit.getText().toString().trim();
        // The empty-text check comes before the posting check, so empty input always gets the
        // prompt, even during a post.
        if (content.isEmpty()) {
            ToastUtil.show(this, "请输入评论内容");
            return;
        }
        if (posting) {
            return;
        }
        posting = true;
        final String bookId = getIntent().getStringExtra("book_id");
        // Math.round on the float rating rounds halves up: 3.5 stars is sent as 4 and 2.5 as 3.
        final int rating = Math.round(ratingBar.getRating());
        new BaseRoboAsyncTask<Boolean>(this) {
            @Override
            protected Boolean run() throws Exception {
                return new ReaderApi().addBookComment(bookId, content, rating);
            }

            @Override
            protected void onSuccess(Boolean ok) throws Exception {
                super.onSuccess(ok);
                ToastUtil.show(CommentsAddActivity.this, "评论发表成功");
                // The event is addressed by the book club screen's class name; what 101 is the
                // code that screen handles to reload its comment tabs.
                Event event = new Event(new EventTarget(BookClubSpecialActivity.class.getName()));
                event.setWhat(101);
                sendEvent(event);
                finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(CommentsAddActivity.this, "评论发表失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Cleared in onFinally, so after a failed post the user can submit again.
                posting = false;
            }
        }.execute();
    }
}
