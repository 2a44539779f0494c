/*
 * Binds one note row from a PagePositionRecord, putting the chapter title, the original marked
 * text, the remark and the creation time each into its own text view.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.PagePositionRecord;

/** A note on a book: its chapter, the marked text, the remark and when it was made. */
public class UserNotesDetailViewHolder extends BaseItemHolder {

    private TextView chapterView;

    private TextView textView;

    private TextView remarkView;

    private TextView timeView;

    public UserNotesDetailViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        chapterView = findView(R.id.item_user_notes_detail_chapter);
        textView = findView(R.id.item_user_notes_detail_text);
        remarkView = findView(R.id.item_user_notes_detail_remark);
        timeView = findView(R.id.item_user_notes_detail_time);
    }

    @Override
    protected void onBindItem() {
        // Any data other than a PagePositionRecord throws a ClassCastException.
        PagePositionRecord d = (PagePositionRecord) getItem().getData();
        chapterView.setText(d.getChapterTitle());
        textView.setText(d.getOriginalText());
        remarkView.setText(d.getRemarksText());
        // The raw creation time goes through kit.DateUtil2.formatDate before display; all four
        // views are set on every bind, so no text from a recycled row remains.
        timeView.setText(kit.DateUtil2.formatDate(d.getCreateTime()));
    }
}
