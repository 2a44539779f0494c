/*
 * Binds a featured-comment row from a BookComment: the five views are found once in onInitViews,
 * and onBindItem fills avatar, nick, content, date and one combined counts line each time the
 * holder is reused; the row handles no taps itself.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.BookComment;
import com.pelverix.util.ImageLoaderUtil;

/** A featured comment: its user, content, date, praises and replies. */
public class CommentBoutiqueViewHolder extends BaseItemHolder {

    private ImageView avatarImage;

    private TextView nameView;

    private TextView contentView;

    private TextView dateView;

    private TextView countsView;

    public CommentBoutiqueViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        avatarImage = findView(R.id.item_book_comment_boutique_list_avatar);
        nameView = findView(R.id.item_book_comment_boutique_list_name);
        contentView = findView(R.id.item_book_comment_boutique_list_content);
        dateView = findView(R.id.item_book_comment_boutique_list_date);
        countsView = findView(R.id.item_book_comment_boutique_list_counts);
    }

    @Override
    protected void onBindItem() {
        BookComment d = (BookComment) getItem().getData();
        // The avatar URL and the nick each fall back, to null and to an empty string, when the
        // comment has no user, so a comment without a user still binds.
        ImageLoaderUtil.displayUserImage(d.getUser() == null ? null : d.getUser().getIcon(), avatarImage);
        nameView.setText(d.getUser() == null ? "" : d.getUser().getNick());
        contentView.setText(d.getContent());
        dateView.setText(d.getDate());
        // Praises come from getRank and replies from getReply; a rank of 12 with 3 replies shows
        // "赞 12  回复 3".
        countsView.setText("赞 " + d.getRank() + "  回复 " + d.getReply());
    }
}
