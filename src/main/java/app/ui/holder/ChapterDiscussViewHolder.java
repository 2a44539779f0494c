/*
 * Binds one chapter discussion row from a Discuss object. onInitViews looks up six views once and
 * sends praise-button taps to this holder, and onBindItem refills them each time the holder is
 * reused. onClick passes the tap and the current position to the row item's dispatchClick, so
 * whoever listens on the item decides what a praise does.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.Discuss;
import com.pelverix.util.ImageLoaderUtil;

/** A discussion of a chapter: who, what, when, and its replies and praises; the praise button tells the row's listener. */
public class ChapterDiscussViewHolder extends BaseItemHolder implements View.OnClickListener {

    private ImageView avatarImage;

    private TextView nameView;

    private TextView contentView;

    private TextView dateView;

    private TextView replyView;

    private TextView praiseButton;

    public ChapterDiscussViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        avatarImage = findView(R.id.item_chapter_discuss_avatar);
        nameView = findView(R.id.item_chapter_discuss_name);
        contentView = findView(R.id.item_chapter_discuss_content);
        dateView = findView(R.id.item_chapter_discuss_date);
        replyView = findView(R.id.item_chapter_discuss_reply);
        praiseButton = findView(R.id.item_chapter_discuss_praise);
        // The listener is set once here rather than in onBindItem, so each view keeps one
        // listener; the row position is read only when the tap happens.
        praiseButton.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        Discuss d = (Discuss) getItem().getData();
        // A discussion without a user gets a null image URL and an empty name instead of a
        // NullPointerException.
        ImageLoaderUtil.displayUserImage(d.getUser() == null ? null : d.getUser().getIcon(), avatarImage);
        nameView.setText(d.getUser() == null ? "" : d.getUser().getNick());
        contentView.setText(d.getContent());
        dateView.setText(d.getCreateDate());
        replyView.setText("回复 " + d.getReplyNum());
        praiseButton.setText("赞 " + d.getPariseNum());
    }

    @Override
    public void onClick(View v) {
        // Reading getItemPosition at tap time means a reused holder reports the row it currently
        // shows, not the row it was first bound to.
        getItem().dispatchClick(v, getItemPosition());
    }
}
