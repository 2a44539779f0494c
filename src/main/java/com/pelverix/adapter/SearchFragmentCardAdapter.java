/*
 * Shows search-page entrance cards (EntranceIcon) in a long or a short card layout, chosen from
 * each icon's type. One holder, SearchCardHolder, binds both layouts.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.EntranceIcon;

import java.util.Set;

import holder.SearchCardHolder;

public class SearchFragmentCardAdapter extends NewRecyclerViewAdapter {

    public SearchFragmentCardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(EntranceIcon.class, R.layout.item_search_fg_card_long_layout);
        addViewType(EntranceIcon.class, R.layout.item_search_fg_card_short_layout);
    }

    @Override
    protected BaseItemHolder2 createHolder(View v, Context context, int viewType) {
        return new SearchCardHolder(v, context);
    }

    @Override
    protected int getLayoutId(Object itemObj, Set types, int position) {
        if (itemObj instanceof EntranceIcon) {
            int k = ((EntranceIcon) itemObj).getType();
            if (k == 1) {
                return R.layout.item_search_fg_card_short_layout;
            }
            return R.layout.item_search_fg_card_long_layout;
        }
        return super.getLayoutId(itemObj, types, position);
    }

    @Override
    protected void onDestroy() {

    }

}
