/*
 * Extends HotAdapter with one extra view type, numbered after HotAdapter's own types, for a
 * trailing BookTagMore item. inflateView and createHolder handle that type and hand every other
 * type to HotAdapter.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.model.BookTagMore;
import com.pelverix.model.ListItem;

import app.ui.holder.HotItemHolder;
import app.ui.holder.RecommendEndViewHolder;

public class BookRecommendationAdapter extends HotAdapter
{

    // one extra view type for the trailing "more" item
    @Override
    public int getViewTypeCount()
    {
        return super.getViewTypeCount()+1;
    }

    /**
     * Reports HotAdapter's own count, which is also the number of the extra type: if HotAdapter
     * has 3 types, this returns 3 while getViewTypeCount returns 4.
     */
    public int getBaseViewTypeCount() {
        return super.getViewTypeCount();
    }

    public BookRecommendationAdapter(Context context) {
        super(context);
    }

    @Override
    protected View inflateView(int itemType) {
        if(itemType==super.getViewTypeCount()){
            return inflater.inflate(R.layout.item_br_end_more_layout,
                    null);
        }
        return super.inflateView(itemType);
    }

    @Override
    protected HotItemHolder createHolder(int itemType, ListItem item,
            int itemWith) {
        if(itemType==super.getViewTypeCount()){
            HotItemHolder<BookTagMore> hotItemHolder=new RecommendEndViewHolder();
            hotItemHolder.setItem(item);
            hotItemHolder.setItemWidth(itemWith);
            return hotItemHolder;
        }
        return super.createHolder(itemType, item, itemWith);
    }
}
