/*
 * Fills the placeholder row of a chapter's discussion list: onInitViews finds its one text view,
 * and each bind writes the same fixed prompt.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;

/** Shown when a chapter has no discussion yet. */
public class ChapterDiscussEmptyViewHolder extends BaseItemHolder {

    private TextView tvView;

    public ChapterDiscussEmptyViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        tvView = findView(R.id.item_chapter_discuss_empty_tv);
    }

    @Override
    protected void onBindItem() {
        // The text does not depend on getItem(), so this row works without any data on the item.
        tvView.setText("暂无讨论，快来抢沙发吧");
    }
}
