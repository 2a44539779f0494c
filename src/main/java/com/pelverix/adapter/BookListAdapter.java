/*
 * List adapter for books with interleaved ad items. Book and AdvItem are registered with their own
 * layouts, and the holder is chosen by looking at the data of the item at the given position.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.core.Logger;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.AdvItem;
import com.pelverix.model.Book;

import java.lang.reflect.Type;

import app.ui.holder.AdvViewHolder;
import app.ui.holder.BookItemViewHolder;
import app.ui.holder.BookListViewHolder;
import viewholder.BaseViewHolder;

public class BookListAdapter extends MyBaseAdapter<AdapterItem, BookListViewHolder>
{
    /**
     * Passed to every BookItemViewHolder built here, and nothing in this class changes it from
     * true.
     */
    private boolean showCover = true;

    public BookListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_list);
        addViewType(AdvItem.class, R.layout.item_adv_classify_recycler);
    }

    @Override
    protected BaseViewHolder<AdapterItem, BookListViewHolder> onCreateViewHolder(
            View convertView, Context mContext, Type typeCls, int position) {
        if(typeCls!=null){
            // typeCls.getClass() is the class of the Type object itself, so this logs the name of
            // the Type implementation rather than the item type.
            Logger.e(TAG, "typeCls="+typeCls.getClass().getName());
        }
        Object adapterItemHolder= null;
        // If fetching the item or its data throws, the stack trace is printed and
        // adapterItemHolder stays null, so that row gets a book holder.
        try {
            adapterItemHolder = getItem(position).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(adapterItemHolder instanceof AdvItem){
            return new AdvViewHolder(convertView, mContext);
        }else{
            BookItemViewHolder bookItemViewHolder=new BookItemViewHolder(convertView, mContext);
            bookItemViewHolder.setShowCover(showCover);
            return bookItemViewHolder;
        }
    }

    @Override
    protected BaseViewHolder<AdapterItem, BookListViewHolder> onCreateViewHolder(
            View convertView, Context mContext)
    {
        // No holder is built here, because holders come from the overload that takes the item
        // position.
        return null;
    }

    @Override
    protected void onDestory() {
    }

}
