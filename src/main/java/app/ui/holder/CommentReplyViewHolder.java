/*
 * Binds one of my replies in a date-grouped list from a typed BookComment: onInitViews finds three
 * views through find, and onBindItem fills them. The recycle, reset and destroy hooks do nothing.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.BookComment;

import viewholder.BaseViewHolder;

/** A reply of mine under a date group: its text, the book it was on, its date and counts. */
public class CommentReplyViewHolder extends BaseViewHolder<BookComment, Void> {

    private TextView contentView;

    private TextView bookView;

    private TextView dateView;

    public CommentReplyViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        contentView = find(R.id.item_my_replay_group_list_content);
        bookView = find(R.id.item_my_replay_group_list_book);
        dateView = find(R.id.item_my_replay_group_list_date);
    }

    @Override
    protected void onBindItem() {
        // The base class's generic type hands back a BookComment directly, so no cast is needed.
        BookComment comment = getItem().getData();
        contentView.setText(comment.getContent());
        // Without a book the line stays empty; otherwise the title is wrapped in 《》 marks.
        bookView.setText(comment.getBook() == null ? "" : "《" + comment.getBook().getBookTitle() + "》");
        // Date and counts share one view: a date D with rank 5 and 2 replies shows D followed by "
        // 赞 5  回复 2".
        dateView.setText(comment.getDate() + "  赞 " + comment.getRank() + "  回复 " + comment.getReply());
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onDestroy() {
    }
}
