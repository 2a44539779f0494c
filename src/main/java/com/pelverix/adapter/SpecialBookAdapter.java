/*
 * Lists special topic books, built from SeriesInfo or SeriesItem, on the base behaviour of
 * BaseClassifyAdapter. Both model classes share one layout and one holder class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.SeriesInfo;

import holder.SpecialBookHolder;
import series.SeriesItem;

public class SpecialBookAdapter extends BaseClassifyAdapter {

    @Override
    protected BaseItemHolder2 createHolder(View v, Context context, int viewType) {
        // Holder creation goes through createSpecialBookHolder, so a subclass can supply another
        // holder by overriding only that method.
        return createSpecialBookHolder(v, context, viewType);
    }

    public SpecialBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        // The two model classes are registered with the same layout, so SpecialBookHolder has to
        // bind either one.
        this.addViewType(SeriesInfo.class, R.layout.item_book_special_list_new);
        this.addViewType(SeriesItem.class, R.layout.item_book_special_list_new);
    }

    protected SpecialBookHolder createSpecialBookHolder(View v, Context context, int viewType) {
        return new SpecialBookHolder(v, context);
    }

    @Override
    protected void onDestroy() {

    }
}
