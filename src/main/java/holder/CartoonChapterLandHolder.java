/*
 * Builds a landscape column of chapter titles at bind time. The row's data is a ChapterInfoHolder
 * whose list holds one ItemHolder per chapter, and each ItemHolder's data is a ChapterItem. Each
 * title is a new TextView 50dp high, and a tap on it calls dispatchClick with the column's
 * position and the chapter's place in the column.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.core.ChapterItem;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.ChapterInfoHolder;

import java.util.List;
import kit.DensityUtil;

/**
 * A column of a comic's table of contents in landscape: the titles of its group of chapters
 * (ChapterInfoHolder); a click reports the column's position and the chapter's place in it.
 */
public class CartoonChapterLandHolder extends BaseItemHolder2 {

    private final int mode;

    private final String source;

    public CartoonChapterLandHolder(View view, Context context, int mode, String source) {
        super(view, context);
        this.mode = mode;
        this.source = source;
    }

    @Override
    protected void onInitViews(View view) {
    }

    @Override
    protected void onBindItem() {
        ViewGroup column = (ViewGroup) getRootView();
        // Removing the old titles first keeps a reused column from stacking the previous group's
        // chapters.
        column.removeAllViews();
        final List<ItemHolder> chapters = ((ChapterInfoHolder) getItem().getData()).getChapterInfoList();
        // A null list gives an empty column.
        for (int i = 0; chapters != null && i < chapters.size(); i++) {
            // place is a final copy of the loop index for the click listener; a tap on the third
            // title reports place 2.
            final int place = i;
            TextView title = new TextView(getContext());
            title.setText(((ChapterItem) chapters.get(i).getData()).getTitle());
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getItem().dispatchClick(v, getItemPosition(), place);
                }
            });
            // dip2px turns 50dp into pixels for the screen's density, so each title has the same
            // physical height on every screen.
            column.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 50)));
        }
    }
}
