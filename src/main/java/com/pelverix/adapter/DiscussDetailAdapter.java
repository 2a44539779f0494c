/*
 * Lists discussion replies of three model classes, Reply2, Reply and CommentPage2.CommentReply,
 * all drawn with one shared layout and one holder class. Two adapter-wide flags are pushed into
 * every holder when it is created.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.CommentPage2;
import com.pelverix.model.Reply;
import com.pelverix.model.Reply2;
import com.pelverix.util.UserManager;

import app.ui.holder.CommentItemHolder;

public class DiscussDetailAdapter extends NewBaseViewAdapter {

    private boolean guaHaoEnabled = false;

    private boolean showReplies = false;

    public DiscussDetailAdapter(Context context) {
        super(context);
        // The config is read once, here. A config value of 1 enables the book link, and any other
        // value leaves it off for the adapter's lifetime.
        guaHaoEnabled = UserManager.getAppConfig2().getOpenDiskGuaHao() == 1;
    }

    public void setShowReplies(boolean showReplies) {
        this.showReplies = showReplies;
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(Reply2.class, R.layout.item_book_club_replies_list);
        this.addViewType(Reply.class, R.layout.item_book_club_replies_list);
        this.addViewType(CommentPage2.CommentReply.class, R.layout.item_book_club_replies_list);
    }

    @Override
    protected BaseItemHolder newViewHolder(View view, Context context, int viewType, Object target) {
        CommentItemHolder holder = new CommentItemHolder(view, context);
        holder.setBookLinkEnabled(guaHaoEnabled);
        // The flag is copied at creation time. Calling setShowReplies later affects only holders
        // built after the call, not rows already on screen.
        holder.setDarkMode(showReplies);
        return holder;
    }

    @Override
    protected void onDestroy() {

    }

}
