/*
 * Message list for the book circle screen. Chat entries, circles and circle messages share one
 * item layout, with 1dp divider rows between them, and createViewHolder picks the holder from the
 * numeric view type.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.im.domain.ChatUserEntry;
import com.pelverix.model.BookCircleMessage;
import com.pelverix.model.Circle;
import com.pelverix.model.DividerItem;

import app.ui.holder.BookCircleNoticeHolder;
import app.ui.holder.DividerViewHolder;
import app.ui.holder.MessageNoticeHolder;
import app.ui.holder.SystemMessageHolder;

public class BookCircleFragmentMessageAdapter extends NewRecyclerViewAdapter<BaseItemHolder2>
{
    public BookCircleFragmentMessageAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void initViewTypes()
    {
        // Three of the four registered types reuse the same layout, so the view type number, not
        // the layout, decides which holder binds a row.
        addViewType(ChatUserEntry.class, R.layout.item_book_circle_fg_msg_layout);
        addViewType(DividerItem.class, R.layout.layout_1dp_divider);
        addViewType(Circle.class, R.layout.item_book_circle_fg_msg_layout);
        addViewType(BookCircleMessage.class,R.layout.item_book_circle_fg_msg_layout);
    }

    @Override
    protected BaseItemHolder2 createViewHolder(View convertView, Context mContext, int viewType)
    {
        BaseItemHolder2 baseItemHolder = null;
        // View types 0 to 3 map to the message, divider, circle notice and system message holders,
        // and any other value leaves the result null.
        if (viewType == 0) {
            baseItemHolder = new MessageNoticeHolder(convertView, mContext);
        }
        else if(viewType==1){
            baseItemHolder = new DividerViewHolder(convertView, mContext);
        }else if(viewType==2){
            baseItemHolder=new BookCircleNoticeHolder(convertView,mContext);
        }else if(viewType==3){
            baseItemHolder=new SystemMessageHolder(convertView,mContext);
        }

        return baseItemHolder;
    }

    @Override
    protected void onDestroy()
    {

    }
}
