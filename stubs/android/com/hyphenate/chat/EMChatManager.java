// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): conversations and messages kept in the process, per user; a sent message goes into its conversation, and is received in the recipient's (each other member's, in a group).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    /** Each user's conversations. */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * Delivery here is synchronous and in-process: the message is marked SUCCESS and stored in
     * each recipient's conversation before this returns. The Hyphenate SDK instead sends it over
     * the network and reports the result later through the callback.
     */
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
        EMConversation.EMConversationType type = group ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
        getConversation(message.conversationId(), type, true).addMessage(message);
        EMGroup emGroup = group ? client.groupManager().getGroup(message.getTo()) : null;
        if (emGroup != null) {
            emGroup.addMember(message.getFrom());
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
        List<String> recipients = emGroup != null ? emGroup.getMembers() : group ? Collections.<String>emptyList() : Collections.singletonList(message.getTo());
        for (String user : recipients) {
            if (!user.equals(message.getFrom())) {
                receive(user, message.received(), type);
            }
        }
    }

    /** Keeps the message in the recipient's conversation; their listeners hear of it when they are signed in. */
    private void receive(String user, EMMessage message, EMConversation.EMConversationType type) {
        conversationOf(user, message.conversationId(), type).addMessage(message);
        if (user.equals(client.getCurrentUser())) {
            for (EMMessageListener listener : listeners) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    /**
     * Only the local copy is flagged as read and acked, and the to argument is ignored, unlike the
     * Hyphenate SDK, which also sends a read receipt to the other side.
     */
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
        for (EMConversation conversation : mine().values()) {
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
        return mine().get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        return createIfNotExists && id != null ? conversationOf(client.getCurrentUser(), id, type) : getConversation(id);
    }

    /** The user's conversation with id, made when there is none. */
    private synchronized EMConversation conversationOf(String user, String id, EMConversation.EMConversationType type) {
        Map<String, EMConversation> theirs = conversations.get(user);
        if (theirs == null) {
            theirs = new LinkedHashMap<>();
            conversations.put(user, theirs);
        }
        EMConversation conversation = theirs.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, type == null ? EMConversation.EMConversationType.Chat : type);
            theirs.put(id, conversation);
        }
        return conversation;
    }

    /** The signed-in user's conversations. */
    private synchronized Map<String, EMConversation> mine() {
        Map<String, EMConversation> theirs = conversations.get(client.getCurrentUser());
        return theirs == null ? Collections.<String, EMConversation>emptyMap() : theirs;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(mine());
    }

    /** Conversations live in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation conversation = mine().remove(id);
        if (conversation != null && deleteMessages) {
            conversation.clearAllMessages();
        }
        return conversation != null;
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : mine().values()) {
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
