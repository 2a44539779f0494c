/*
 * Comic chapter adapter that picks a portrait or a landscape row by item class. ChapterItem uses
 * the regular chapter layout with CartoonChapterHolder, and LandChapterItem uses the landscape
 * layout with CartoonChapterLandHolder. Both holders receive the same mode and source values,
 * fixed at construction.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.core.ChapterItem;
import com.pelverix.model.LandChapterItem;

import holder.CartoonChapterHolder;
import holder.CartoonChapterLandHolder;

public class CartoonChapterAdapter extends NewRecyclerViewAdapter<BaseItemHolder2> {

    private int mode;
    private final String source;

    public CartoonChapterAdapter(Context context, int mode, String source) {
        super(context);
        this.mode = mode;
        this.source = source;
    }

    @Override
    protected void onInitLayouts() {
        addLayout(ChapterItem.class, R.layout.item_cartoon_chapter_info);
        addLayout(LandChapterItem.class, R.layout.item_cartoon_chapter_info_land);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemHolder2 onCreateHolder(View view, Context context, int viewType) {
        // The view type is mapped back to its layout id so that the holder matches the layout
        // registered for the item's class. A layout that is not registered here returns null.
        int layoutId = getLayoutId(viewType);
        if (layoutId == R.layout.item_cartoon_chapter_info) {
            return new CartoonChapterHolder(view, context, mode, source);
        }
        if (layoutId == R.layout.item_cartoon_chapter_info_land) {
            return new CartoonChapterLandHolder(view, context, mode, source);
        }
        return null;
    }
}
