/*
 * Feeds a classify list that mixes BookItem rows and AdvItem ad rows, each with its own layout.
 * newViewHolder routes through createClassifyHolder, which a subclass can override, so the holder
 * choice lives in one place.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.model.AdvItem;

import app.ui.holder.AdViewHolder;
import app.ui.holder.BookListHolder;
import app.ui.holder.ClassifyViewHolder;
import com.pelverix.model.BookItem;

public class ClassifyListAdapter extends BaseClassifyAdapter {

    @Override
    protected BaseItemHolder2 newViewHolder(View view, Context context, int viewType) {
        return createClassifyHolder(view,context,viewType);
    }

    public ClassifyListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(BookItem.class, R.layout.item_book_list);
        this.addViewType(AdvItem.class, R.layout.item_adv_classify_recycler);
    }

    protected ClassifyViewHolder createClassifyHolder(View view, Context context, int viewType){
        // The holder is chosen only by the integer view type. Type 1 gets AdViewHolder, and every
        // other type, 0 included, gets BookListHolder.
        if(viewType == 1){
            return new AdViewHolder(view,context);
        }
        return new BookListHolder(view,context);
    }

    @Override
    protected void onDestroy() {

    }
}
