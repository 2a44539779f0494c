/*
 * Friend-list adapter whose holder class is fixed once, by the viewType given to the constructor,
 * rather than by the item being bound. IMUser and FriendItem entries share one row layout. Every
 * created row gets a FriendRequestHolder when viewType is 1 and a MyFriendHolder otherwise, and
 * both holders also receive that viewType.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.FriendItem;

import app.ui.holder.FriendRequestHolder;
import app.ui.holder.MyFriendHolder;

public class BookFriendsAdapter extends NewBaseViewAdapter {

    /**
     * Mode chosen by the caller: 1 selects friend-request rows, and any other value selects friend
     * rows.
     */
    private final int viewType;

    public BookFriendsAdapter(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
    }

    @Override
    protected void onInitLayouts() {
        addLayout(IMUser.class, R.layout.item_my_book_friends_recycler);
        addLayout(FriendItem.class, R.layout.item_my_book_friends_recycler);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemHolder onCreateHolder(View v, Context context, int type, Object item) {
        BaseItemHolder holder;
        // The per-row type and item arguments are not read, so every row in one adapter uses the
        // same holder class.
        if (viewType == 1) {
            holder = new FriendRequestHolder(v, context, this.viewType);
        } else {
            holder = new MyFriendHolder(v, context, this.viewType);
        }
        return holder;
    }

}
