/*
 * Category row: each bind shows the HobbyCategory's name and the count of its sub-categories.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.model.HobbyCategory;

/** A category of the library: its name and the names of its first sub-categories. */
public class CategoryViewHolder extends BaseItemHolder {

    private TextView nameView;

    private TextView subsView;

    public CategoryViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        nameView = findView(R.id.item_fg_book_library_classify_list_name);
        subsView = findView(R.id.item_fg_book_library_classify_list_subs);
    }

    @Override
    protected void onBindItem() {
        // The data must be a HobbyCategory; other types fail on this cast.
        HobbyCategory d = (HobbyCategory) getItem().getData();
        nameView.setText(d.getName());
        // The count is followed by the "个分类" suffix, so 5 sub-categories give "5个分类"; a null list
        // leaves the line empty.
        subsView.setText(d.getCats() == null ? "" : d.getCats().size() + "个分类");
    }
}
