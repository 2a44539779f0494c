/*
 * Binds one suggested tag row by writing the tag's name into a single text view.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.Tag;

/** A tag suggested for the search words: its name. */
public class LenovoActViewHolder extends BaseItemHolder {

    private TextView nameView;

    public LenovoActViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        nameView = findView(R.id.item_book_search_lenovo_act_name);
    }

    @Override
    protected void onBindItem() {
        // The item's data must be a Tag; any other type throws a ClassCastException here.
        nameView.setText(((Tag) getItem().getData()).getName());
    }
}
