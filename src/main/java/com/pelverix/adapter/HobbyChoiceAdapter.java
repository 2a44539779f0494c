/*
 * Recycler adapter with one row kind: each TagBookGroup is inflated from
 * item_hobby_choice_recycler and bound by a HobbyChoiceHolder, whatever the view type number.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;

import app.response.TagBookGroup;
import app.ui.holder.HobbyChoiceHolder;

public class HobbyChoiceAdapter extends NewRecyclerViewAdapter {

    public HobbyChoiceAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(TagBookGroup.class,R.layout.item_hobby_choice_recycler);
    }

    @Override
    protected BaseItemHolder2 onCreateViewHolder(View itemView, Context context, int viewType) {
        return new HobbyChoiceHolder(itemView,context);
    }

    /**
     * onDestory holds no cleanup, as the adapter keeps no resources of its own.
     */
    @Override
    protected void onDestory() {
    }
}
