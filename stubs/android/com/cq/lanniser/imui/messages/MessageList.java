// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): the message list, newest message at the bottom.
package com.cq.lanniser.imui.messages;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MessageList extends RecyclerView {
    boolean showSenderDisplayName;
    boolean showReceiverDisplayName;

    public MessageList(Context context) {
        this(context, null);
    }

    public MessageList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Position 0 is the newest message, laid out at the bottom.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
    }

    public void setShowSenderDisplayName(boolean show) {
        showSenderDisplayName = show;
    }

    public void setShowReceiverDisplayName(boolean show) {
        showReceiverDisplayName = show;
    }
}
