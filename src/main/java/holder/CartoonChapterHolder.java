/*
 * Shows the title of one comic chapter in a table-of-contents row. The mode and source given at
 * construction are kept in final fields.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.core.ChapterItem;

/** A chapter of a comic's table of contents: its title. */
public class CartoonChapterHolder extends BaseItemHolder2 {

    private final int mode;

    private final String source;

    private TextView titleView;

    public CartoonChapterHolder(View view, Context context, int mode, String source) {
        super(view, context);
        this.mode = mode;
        this.source = source;
    }

    @Override
    protected void onInitViews(View view) {
        titleView = findView(R.id.item_cartoon_chapter_info_title);
    }

    @Override
    protected void onBindItem() {
        // The row's data must be a ChapterItem; any other type fails this cast.
        ChapterItem d = (ChapterItem) getItem().getData();
        titleView.setText(d.getTitle());
    }
}
