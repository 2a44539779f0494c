/*
 * Shows the title of one comic chapter in a chapter list row. The Book given at construction is
 * kept in a final field.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.core.ChapterItem;
import com.pelverix.model.Book;

/** A chapter of a comic's chapter list: its title. */
public class CartoonChapterInfoHolder extends BaseItemHolder {

    private final Book book;

    private TextView titleView;

    public CartoonChapterInfoHolder(View view, Context context, Book book) {
        super(view, context);
        this.book = book;
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_cartoon_list_chapter_info_title);
    }

    @Override
    protected void onBindItem() {
        // The row's data must be a ChapterItem; any other type fails this cast.
        ChapterItem d = (ChapterItem) getItem().getData();
        titleView.setText(d.getTitle());
    }
}
