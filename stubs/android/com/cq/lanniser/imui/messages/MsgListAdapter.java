// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): shows messages, newest first (position 0 at the bottom), and loads older ones at the top.
package com.cq.lanniser.imui.messages;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cq.lanniser.imui.commons.ImageLoader;
import com.cq.lanniser.imui.commons.models.IMessage;
import com.cq.lanniser.imui.commons.models.IUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MsgListAdapter.MessageHolder> {

    /** Which holders show which message types; this list has one holder for all of them. */
    public static class HoldersConfig {
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(View view, MESSAGE message);
    }

    public interface OnAvatarClickListener<MESSAGE extends IMessage> {
        void onAvatarClick(MESSAGE message);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalCount);
    }

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private OnMsgClickListener<MESSAGE> msgClickListener;
    private OnAvatarClickListener<MESSAGE> avatarClickListener;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int page;

    /**
     * The holders argument is ignored in this stub, unlike the library, where custom holder
     * classes set in it draw the matching message types.
     */
    public MsgListAdapter(String senderId, HoldersConfig holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        msgClickListener = listener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> listener) {
        avatarClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Adds the newest message. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll) {
            scrollToBottom();
        }
    }

    /** Adds older messages, given oldest first, above the ones shown. */
    public void addToEndChronologically(List<MESSAGE> messages) {
        int start = items.size();
        for (int i = messages.size() - 1; i >= 0; i--) {
            items.add(messages.get(i));
        }
        notifyItemRangeInserted(start, messages.size());
    }

    public void scrollToBottom() {
        if (recyclerView != null && !items.isEmpty()) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void updateMessage(MESSAGE message) {
        int index = indexOf(message.getMsgId());
        if (index >= 0) {
            items.set(index, message);
            notifyItemChanged(index);
        }
    }

    /** Redraws the message; payload tells which part changed. */
    public void partUpdateMessage(MESSAGE message, int payload) {
        int index = indexOf(message.getMsgId());
        if (index >= 0) {
            items.set(index, message);
            notifyItemChanged(index, payload);
        }
    }

    public List<MESSAGE> getMessageList() {
        return items;
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getMsgId(), msgId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        recyclerView = view;
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Reaching the oldest message (the top) asks for an older page.
                if (dy < 0 && loadMoreListener != null && rv.getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() == items.size() - 1) {
                    loadMoreListener.onLoadMore(++page, items.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(parent);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        final MESSAGE message = items.get(position);
        int type = message.getType();
        IMessage.MessageType[] types = IMessage.MessageType.values();
        IMessage.MessageType messageType = type >= 0 && type < types.length ? types[type] : IMessage.MessageType.EVENT;
        boolean event = messageType == IMessage.MessageType.EVENT;
        IUser user = message.getFromUser();
        boolean send = messageType.name().startsWith("SEND")
                || (user != null && TextUtils.equals(user.getId(), senderId) && !event);

        String time = message.getTimeString();
        boolean showTime = !TextUtils.isEmpty(time) && (position == items.size() - 1
                || !TextUtils.equals(time, items.get(position + 1).getTimeString()));
        holder.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        holder.time.setText(time);

        ((LinearLayout.LayoutParams) holder.row.getLayoutParams()).gravity = event ? Gravity.CENTER_HORIZONTAL : send ? Gravity.END : Gravity.START;
        holder.avatar.setVisibility(event ? View.GONE : View.VISIBLE);
        holder.row.removeView(holder.avatar);
        holder.row.addView(holder.avatar, send ? 1 : 0);
        if (!event && imageLoader != null) {
            imageLoader.loadAvatarImage(holder.avatar, user == null ? null : user.getAvatarFilePath());
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(message);
                }
            }
        });

        MessageList list = recyclerView instanceof MessageList ? (MessageList) recyclerView : null;
        boolean showName = !event && user != null && list != null
                && (send ? list.showSenderDisplayName : list.showReceiverDisplayName);
        holder.name.setVisibility(showName ? View.VISIBLE : View.GONE);
        holder.name.setText(user == null ? "" : user.getDisplayName());

        boolean image = messageType == IMessage.MessageType.SEND_IMAGE || messageType == IMessage.MessageType.RECEIVE_IMAGE;
        boolean book = messageType == IMessage.MessageType.SEND_BOOK || messageType == IMessage.MessageType.RECEIVE_BOOK;
        Map<String, String> extras = message.getExtras();
        holder.picture.setVisibility(image || book ? View.VISIBLE : View.GONE);
        if ((image || book) && imageLoader != null) {
            imageLoader.loadImage(holder.picture, image ? message.getMediaFilePath() : extras == null ? null : extras.get("BookCover"));
        }
        String text = message.getText();
        if (book && extras != null) {
            text = "《" + extras.get("BookName") + "》\n" + extras.get("BookAuthor");
        }
        holder.text.setVisibility(image || TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        holder.text.setText(text);
        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onMessageClick(v, message);
                }
            }
        });

        IMessage.MessageStatus status = message.getMessageStatus();
        holder.status.setVisibility(status == IMessage.MessageStatus.SEND_GOING
                || status == IMessage.MessageStatus.SEND_FAILED ? View.VISIBLE : View.GONE);
        holder.status.setText(status == IMessage.MessageStatus.SEND_FAILED ? "发送失败" : "发送中 " + message.getProgress() + "%");
    }

    /** One message: time, then a row with the avatar and a bubble (name, picture, text, status). */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final LinearLayout row;
        final ImageView avatar;
        final LinearLayout bubble;
        final TextView name;
        final ImageView picture;
        final TextView text;
        final TextView status;

        MessageHolder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            float density = parent.getResources().getDisplayMetrics().density;
            int pad = (int) (8 * density);
            root.setPadding(pad, pad / 2, pad, pad / 2);
            time = new TextView(parent.getContext());
            time.setGravity(Gravity.CENTER_HORIZONTAL);
            time.setTextColor(Color.GRAY);
            root.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row = new LinearLayout(parent.getContext());
            // As wide as its avatar and bubble, at most the item's width: the bubble (weight 1) gives up what is over, so a long text wraps.
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            avatar = new ImageView(parent.getContext());
            int size = (int) (40 * density);
            avatar.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            row.addView(avatar);
            bubble = new LinearLayout(parent.getContext());
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(pad, 0, pad, 0);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            name = new TextView(parent.getContext());
            name.setTextColor(Color.GRAY);
            bubble.addView(name);
            picture = new ImageView(parent.getContext());
            picture.setAdjustViewBounds(true);
            picture.setMaxHeight((int) (160 * density));
            picture.setMaxWidth((int) (160 * density));
            bubble.addView(picture);
            text = new TextView(parent.getContext());
            text.setTextColor(Color.BLACK);
            bubble.addView(text);
            status = new TextView(parent.getContext());
            status.setTextColor(Color.RED);
            bubble.addView(status);
        }
    }
}
