/*
 * Recycler adapter for inviting users. addUsers appends IMUser entries, each wrapped in a ListItem
 * with a new InviteUserState(0). Each row is an InviteUserHolder inflated from
 * item_user_invite_list_layout that gets the listener given at construction. Binding passes the
 * item and its position to the holder.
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
import com.pelverix.im.domain.IMUser;

import java.util.ArrayList;
import java.util.List;

import holder.InviteUserHolder;
import holder.InviteUserState;

public class InviteUserAdapter extends RecyclerViewAdapter {

    InviteUserHolder.Listener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((InviteUserHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public InviteUserAdapter(Context context, InviteUserHolder.Listener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * The isMy and isAddCreateItem flags are not read. A null list is ignored, and no notify
     * method is called after appending.
     */
    public void addUsers(List<IMUser> user, boolean isMy, boolean isAddCreateItem) {
        if (user == null) {
            return;
        }
        List items = new ArrayList<>();
        for (IMUser u : user) {
            // Every user starts with state 0. Users are appended in list order, and duplicates are
            // not filtered.
            items.add(new ListItem(u, new InviteUserState(0)));
        }
        getItems().addAll(items);
    }

    public InviteUserHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the XML root's layout params are not applied. initViews
        // then runs once per holder, before any bind.
        View v = LayoutInflater.from(getCtx()).inflate(R.layout.item_user_invite_list_layout, null, false);
        InviteUserHolder vh = new InviteUserHolder(v, getCtx(), listener);
        vh.initViews();
        return vh;
    }

    public void bindHolder(InviteUserHolder holder, int position) {
        holder.bind(getItem(position),position);
    }
}
