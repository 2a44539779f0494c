/*
 * Hot-book list adapter in which each Book is shown with item_book_hot_list and carries no extra
 * state (Void). The column count given to the constructor is passed unchanged to every
 * HotBookListHolder it creates.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;

import com.pelverix.model.Book;
import app.ui.holder.HotBookListHolder;
import viewholder.BaseViewHolder;

/**
 * 热书
 *
 */
public class HotBookListAdapter extends MyBaseAdapter<Book, Void> {
    /**
     * Column count handed to each HotBookListHolder. It defaults to 3, but the constructor always
     * overwrites it.
     */
    private int columns = 3;

    public HotBookListAdapter(Context context,int columns) {
        super(context);
        this.columns=columns;
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_hot_list);
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View root, Context ctx) {
        return new HotBookListHolder(root, ctx,columns);
    }

    @Override
    protected void onDestory() {

    }

}
