/*
 * Binds the see-all row by showing the name of its NamedItem data.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.NamedItem;

/** The "see all" row of a search suggestion list: its text. */
public class LookAllHolder extends BaseItemHolder {

    private TextView nameView;

    public LookAllHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        nameView = findView(R.id.item_book_search_lenovo_look_all_tv);
    }

    @Override
    protected void onBindItem() {
        // Data of another type throws a ClassCastException; the text shown comes from the item,
        // not from this class.
        nameView.setText(((NamedItem) getItem().getData()).getName());
    }
}
