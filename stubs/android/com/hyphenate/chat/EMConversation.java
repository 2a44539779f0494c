// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): a conversation kept in the process.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages live only in this object's list, oldest first, and loadMoreMsgFromDB pages through that
 * list, so none outlast the process, unlike the SDK, which stores them in a local database.
 */
public class EMConversation {
    public enum EMConversationType { Chat, GroupChat }

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        EMMessage message = findMessage(msgId);
        if (message != null) {
            message.unread = false;
        }
    }

    /** Up to pageSize messages older than startMsgId (the newest ones when it is empty), oldest first. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            EMMessage start = findMessage(startMsgId);
            end = start == null ? 0 : messages.indexOf(start);
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    public synchronized void clearAllMessages() {
        messages.clear();
    }

    synchronized void addMessage(EMMessage message) {
        messages.remove(message);
        messages.add(message);
    }

    synchronized EMMessage findMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }
}
