/*
 * Maps the app's chat codes to the SDK's conversation type: 2 gives group chat, and 1 or any other
 * value gives single chat.
 */
package com.pelverix.im;

import com.hyphenate.chat.EMConversation;

public class ConversationTypes {

    public static EMConversation.EMConversationType toConversationType(int type) {
        if (type == 1) {
            return EMConversation.EMConversationType.Chat;
        } else if (type == 2) {
            return EMConversation.EMConversationType.GroupChat;
        }
        return EMConversation.EMConversationType.Chat;
    }
}
