/*
 * Binds a hot search word row from a HotWord: the index and word views are found once in
 * onInitViews and filled on each bind.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.HotWord;

/** A hot search word: its index and words. */
public class HotKeyViewHolder extends BaseItemHolder {

    private TextView indexView;

    private TextView wordsView;

    public HotKeyViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        indexView = findView(R.id.item_book_search_hot_key_layout_index);
        wordsView = findView(R.id.item_book_search_hot_key_layout_words);
    }

    @Override
    protected void onBindItem() {
        HotWord d = (HotWord) getItem().getData();
        // The index is shown counting from 1, so a HotWord with index 0 shows "1"; String.valueOf
        // is needed because setText with an int would be read as a resource id.
        indexView.setText(String.valueOf(d.getIndex() + 1));
        wordsView.setText(d.getWords());
    }
}
