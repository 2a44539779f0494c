/*
 * Lists comment rows with one of two layouts, chosen per item from its comment type, and binds
 * every row with CommentTimeHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.CommentItem;

import java.util.Set;

import app.ui.holder.CommentTimeHolder;

public class PersonHomePageCommentAdapter extends NewBaseViewAdapter {

    public PersonHomePageCommentAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        this.addViewType(CommentItem.class, R.layout.item_ph_comment_list_layout);
        this.addViewType(CommentItem.class, R.layout.item_ph_comment_list_layout_no_praise);
    }

    @Override
    protected int getLayoutId(Object itemObj, Set<Integer> types) {
        // The cast assumes every item is a CommentItem, which matches the only class registered in
        // initViewTypes.
        CommentItem ci = (CommentItem) itemObj;
        int commentType = ci.getCommentType();
        // The same rule as on the person home page applies: types 0, 2 and 4 get the layout with
        // praise, and any other value, for example 1, gets the list layout without it.
        if (!(commentType == 0 || commentType == 2 || commentType == 4)) {
            return R.layout.item_ph_comment_list_layout_no_praise;
        }
        return R.layout.item_ph_comment_list_layout;
    }

    @Override
    protected BaseItemHolder createHolder(View v, Context context, int viewType, Object item) {
        // One holder serves both layouts, so it has to cope with the missing praise control.
        return new CommentTimeHolder(v, context);
    }

    @Override
    protected void onDestroy() {

    }
}
