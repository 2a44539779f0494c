/*
 * Shows the heading row of a chapter's discussion list: the text view is found once in
 * onInitViews, and each bind copies the string of the row's CommentHeader into it.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.CommentHeader;

/** The title row of a chapter's discussions. */
public class ChapterDiscussTitleViewHolder extends BaseItemHolder {

    private TextView titleView;

    public ChapterDiscussTitleViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_chapter_discuss_title_title);
    }

    @Override
    protected void onBindItem() {
        // The cast throws ClassCastException unless the row's data is a CommentHeader, so the
        // adapter must pair this holder only with such rows.
        CommentHeader d = (CommentHeader) getItem().getData();
        titleView.setText(d.getStr());
    }
}
