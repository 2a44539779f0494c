/*
 * Shows one channel name in a list and marks it selected from the row's state. Binding sets the
 * name and the selection. A refresh only applies the selection again, so a change in selection
 * does not need the text to be bound again.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import app.ui.holder.BatchBuyData;
import com.pelverix.R;
import com.pelverix.model.BookStackCategory;
import viewholder.BaseViewHolder;

/** A channel of the library's left menu: its name, marked when selected. */
public class BigClassifyHolder extends BaseViewHolder<BookStackCategory, BatchBuyData> {

    private TextView nameView;

    public BigClassifyHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        nameView = find(R.id.item_fg_book_library_big_classify_list_name);
    }

    @Override
    protected void onBindItem() {
        BookStackCategory d = getItem().getData();
        nameView.setText(d.getName());
        show();
    }

    @Override
    protected void onRefreshView() {
        show();
    }

    /**
     * A null state counts as not selected. Both the text and the whole row get the selected flag,
     * so either view can draw the selected look.
     */
    private void show() {
        BatchBuyData s = getItem().getState();
        nameView.setSelected(s != null && s.isSelected());
        getRootView().setSelected(s != null && s.isSelected());
    }

    /**
     * The recycle, reset and destroy hooks have nothing to release, because the holder keeps only
     * view references.
     */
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
