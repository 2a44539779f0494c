/*
 * Wraps the chat screen's layout and exposes its message list and input view, which initModule
 * finds by id. initModule must run after the children are inflated and before any other call here,
 * since each setter forwards to one of those children. Size changes go to an optional listener.
 */
package com.pelverix.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cq.lanniser.imui.chatinput.ChatInputView;
import com.cq.lanniser.imui.chatinput.listener.OnMenuClickListener;
import com.cq.lanniser.imui.messages.MessageList;
import com.cq.lanniser.imui.messages.MsgListAdapter;
import com.pelverix.R;
import com.pelverix.util.UserManager;

public class ChatView extends RelativeLayout {

    private MessageList mMsgList;//消息展示列表
    private ChatInputView mChatInput;
    /**
     * Optional; while null, onSizeChanged only does the base work.
     */
    private OnSizeChangedListener mSizeChangedListener;

    public ChatView(Context context) {
        super(context);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initModule() {
        mMsgList = (MessageList) findViewById(R.id.msg_list);
        mChatInput = (ChatInputView) findViewById(R.id.chat_input);
        // The menu panel starts at the height UserManager holds; setMenuHeight can change it
        // later.
        mChatInput.setMenuContainerHeight(UserManager.getMenuHeight());
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        mChatInput.setMenuClickListener(listener);
    }

    public void setAdapter(MsgListAdapter adapter) {
        mMsgList.setAdapter(adapter);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mSizeChangedListener = listener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        mMsgList.setOnTouchListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeChangedListener != null) {
            mSizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }

    public ChatInputView getChatInputView() {
        return mChatInput;
    }

    public MessageList getMessageList() {
        return mMsgList;
    }

    public void setMenuHeight(int height) {
        mChatInput.setMenuContainerHeight(height);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Called with the new and old sizes after the layout has recorded them.
     */
    public interface OnSizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }
}
