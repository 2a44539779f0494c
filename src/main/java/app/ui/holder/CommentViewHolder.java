/*
 * Binds a book comment row from a typed BookComment2: four text views are found once, each bind
 * copies the writer, text, date and rating into them, and the recycle, reset and destroy hooks do
 * nothing.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.BookComment2;
import viewholder.BaseViewHolder;

/** A comment on a book: its writer, text, date and rating. */
public class CommentViewHolder extends BaseViewHolder<BookComment2, Void> {

    private TextView userView;

    private TextView contentView;

    private TextView dateView;

    private TextView ratingView;

    public CommentViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        userView = find(R.id.item_book_comments_user);
        contentView = find(R.id.item_book_comments_content);
        dateView = find(R.id.item_book_comments_date);
        ratingView = find(R.id.item_book_comments_rating);
    }

    @Override
    protected void onBindItem() {
        BookComment2 d = getItem().getData();
        // The writer view shows whatever getBookCommentsByUserID returns as it is.
        userView.setText(d.getBookCommentsByUserID());
        contentView.setText(d.getBookComments());
        dateView.setText(d.getBookCommentsDate());
        // The rating is followed by 星, so a rating of 4 shows "4星".
        ratingView.setText(d.getBookRating() + "星");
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
