/*
 * Search-result adapter that registers two layouts for BannerCard and picks one per card: cards
 * without images use the no-image layout, and the rest use the image layout. Both layouts are
 * bound by a SearchBannerCardHolder with the listener given at construction.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.BannerCard;

import java.util.Set;

import holder.SearchBannerCardHolder;

public class SearchResultAdapter extends NewRecyclerViewAdapter {

    private SearchBannerCardHolder.Listener listener;

    public SearchResultAdapter(Context context,SearchBannerCardHolder.Listener listener) {
        super(context);
        this.listener=listener;
    }

    @Override
    protected void onInitLayouts() {
        addLayout(BannerCard.class, R.layout.item_search_fg_layout);
        addLayout(BannerCard.class, R.layout.item_search_fg_no_img_layout);
    }

    @Override
    protected BaseItemHolder2 onCreateHolder(View v, Context context,int type) {
        return new SearchBannerCardHolder(v, context,listener);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected int getLayoutIdForData(Object obj, Set layoutIds, int type) {
        if(obj instanceof  BannerCard){
            BannerCard b=(BannerCard)obj;
            // A null or empty image list counts as no images. Example: a card with 0 images gets
            // item_search_fg_no_img_layout, and one with 2 gets item_search_fg_layout.
            if(b.getImgs()==null||b.getImgs().size()==0){
                return R.layout.item_search_fg_no_img_layout;
            }else{
                return R.layout.item_search_fg_layout;
            }
        }
        // Data other than BannerCard falls back to the base selection.
        return super.getLayoutIdForData(obj,layoutIds,type);
    }
}
