/*
 * Holds a row for a PrListBook whose layout is static: every hook is empty, so the bound item's
 * data is never read and the row looks the same for every book.
 */
package holder;

import android.content.Context;
import android.view.View;
import com.pelverix.R;
import com.pelverix.model.PrListBook;
import viewholder.BaseViewHolder;

/** A book of the preference list: it shows its layout only. */
public class PrcListHolder extends BaseViewHolder<PrListBook, Void> {

    public PrcListHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
    }

    @Override
    protected void onBindItem() {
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
