/*
 * Binds one tag row by writing the TagInfo's name into a text view found once in onInitViews.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.TagInfo;
import viewholder.BaseViewHolder;

/** A book tag: its name. */
public class TagViewHolder extends BaseViewHolder<TagInfo, Void> {

    private TextView nameView;

    public TagViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        nameView = find(R.id.item_tag_list_name);
    }

    @Override
    protected void onBindItem() {
        // The data must be present; the holder keeps no state of its own.
        TagInfo d = getItem().getData();
        nameView.setText(d.getTagName());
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
