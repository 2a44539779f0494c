/*
 * Shows NavItem entries with the community post layout. newViewHolder delegates to
 * createPostHolder, which is typed as CommunityPostViewHolder, so a subclass can override that
 * factory to change the holder without touching the dispatch.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.NavItem;

import app.ui.holder.CommunityPostViewHolder;

public class CommunityHomePagePostAdapter extends NewRecyclerViewAdapter {
    @Override
    protected BaseItemHolder2 newViewHolder(View view, Context context, int viewType) {
        return createPostHolder(view,context,viewType);
    }

    public CommunityHomePagePostAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(NavItem.class,R.layout.item_community_hp_post);
    }

    /**
     * viewType is unused, because only one layout is set up.
     */
    protected CommunityPostViewHolder createPostHolder(View view, Context context, int viewType){
        return new CommunityPostViewHolder(view,context);
    }

    @Override
    protected void onDestroy() {

    }
}
