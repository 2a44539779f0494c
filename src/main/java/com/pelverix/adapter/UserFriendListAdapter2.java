/*
 * RecyclerView adapter for choosing IMUser contacts. addUsers wraps each user in a ListItem paired
 * with a SelectionState and appends it to the adapter's items. Creation inflates the chooser row
 * into an IMUserHolder and initializes its views, and binding passes the item at a position to
 * that holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.iwgang.familiarrecyclerview.RecyclerViewAdapter;

import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.selection.SelectionState;
import com.pelverix.im.domain.IMUser;

import java.util.ArrayList;
import java.util.List;

import app.ui.holder.IMUserHolder;

public class UserFriendListAdapter2 extends RecyclerViewAdapter {

    public UserFriendListAdapter2(Context mContext) {
        super(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserHolder(parent, viewType);
    }

    /**
     * A null list is ignored. Every user in one call gets the same selection and visibility flags,
     * and the items are only appended, with no notify call made here.
     */
    public void addUsers(List<IMUser> userItems, boolean isSelect, boolean isVisible) {
        if (userItems == null) {
            return;
        }

        List items = new ArrayList<>();
        for (IMUser user : userItems) {
            items.add(new ListItem(user, new SelectionState(isSelect, isVisible)));
        }

        getItems().addAll(items);
    }

    public IMUserHolder createUserHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params of the row's root are not applied from
        // the list.
        View v = LayoutInflater.from(getCtx()).inflate(R.layout.item_user_choose_list_layout, null, false);

        IMUserHolder holder = new IMUserHolder(v, getCtx());

        holder.initViews();

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindUserHolder((IMUserHolder) holder, position);
    }

    public void bindUserHolder(IMUserHolder holder, int position) {

        holder.setItem(getItem(position));
    }
}
