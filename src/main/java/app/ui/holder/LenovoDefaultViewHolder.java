/*
 * Binds one suggested search word by writing the CommentHeader's string into a text view.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.CommentHeader;

/** A word suggested for the search: its text. */
public class LenovoDefaultViewHolder extends BaseItemHolder {

    private TextView wordView;

    public LenovoDefaultViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        wordView = findView(R.id.item_book_search_lenovo_tv);
    }

    @Override
    protected void onBindItem() {
        // The data is cast to CommentHeader, so an item of another type throws, and its getStr
        // value is the word shown.
        wordView.setText(((CommentHeader) getItem().getData()).getStr());
    }
}
