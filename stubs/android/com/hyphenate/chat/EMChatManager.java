// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): conversations and messages kept in the process; a sent message goes into its conversation.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void sendMessage(EMMessage message) {
        EMCallBack callback = message.statusCallback();
        if (client.getCurrentUser() == null) {
            message.status = EMMessage.Status.FAIL;
            if (callback != null) {
                callback.onError(HyphenateErrors.USER_NOT_LOGIN, "User is not logged in");
            }
            return;
        }
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        getConversation(message.conversationId(), group ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat, true).addMessage(message);
        if (group) {
            EMGroup emGroup = client.groupManager().getGroup(message.getTo());
            if (emGroup != null) {
                emGroup.addMember(message.getFrom());
            }
        }
        message.status = EMMessage.Status.INPROGRESS;
        if (message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            body.remoteUrl = body.getLocalUrl();
            if (callback != null) {
                callback.onProgress(100, "");
            }
        }
        message.status = EMMessage.Status.SUCCESS;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        if (client.getCurrentUser() == null) {
            throw new HyphenateException(HyphenateErrors.USER_NOT_LOGIN, "User is not logged in");
        }
        EMMessage message = getMessage(messageId);
        if (message != null) {
            message.unread = false;
            message.acked = true;
        }
    }

    public synchronized EMMessage getMessage(String messageId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.findMessage(messageId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public boolean updateMessage(EMMessage message) {
        EMConversation conversation = getConversation(message.conversationId());
        if (conversation == null || conversation.findMessage(message.getMsgId()) == null) {
            return false;
        }
        conversation.addMessage(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageChanged(message, null);
        }
        return true;
    }

    /** Attachments are local files here: reports success when the image file is on this device. */
    public void downloadAttachment(EMMessage message) {
        EMCallBack callback = message.statusCallback();
        boolean present = message.getBody() instanceof EMImageMessageBody
                && ((EMImageMessageBody) message.getBody()).getLocalUrl() != null
                && new File(((EMImageMessageBody) message.getBody()).getLocalUrl()).isFile();
        if (callback == null) {
            return;
        }
        if (present) {
            callback.onSuccess();
        } else {
            callback.onError(HyphenateErrors.FILE_NOT_FOUND, "file not found");
        }
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists && id != null) {
            conversation = new EMConversation(id, type == null ? EMConversation.EMConversationType.Chat : type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** Conversations live in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation conversation = conversations.remove(id);
        if (conversation != null && deleteMessages) {
            conversation.clearAllMessages();
        }
        return conversation != null;
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
