/*
 * Feeds NavItem entries to the community navigation strip. newViewHolder delegates to
 * createNavHolder, which returns the narrower CommunityNavViewHolder type. A subclass can
 * therefore swap the holder by overriding that one factory.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.NavItem;

import app.ui.holder.CommunityNavViewHolder;

public class CommunityHomePageNavAdapter extends NewRecyclerViewAdapter {
    @Override
    protected BaseItemHolder2 newViewHolder(View view, Context context, int viewType) {
        return createNavHolder(view,context,viewType);
    }

    public CommunityHomePageNavAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(NavItem.class,R.layout.item_community_hp_nav);
    }

    /**
     * viewType is ignored because just one layout is set up here.
     */
    protected CommunityNavViewHolder createNavHolder(View view, Context context, int viewType){
        return new CommunityNavViewHolder(view,context);
    }

    @Override
    protected void onDestroy() {

    }
}
