package com.pelverix.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.find;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.pelverix.R;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.BackendRule;

/** A reading circle's chat: a message typed and sent on the screen lands in the circle's conversation. */
@RunWith(RobolectricTestRunner.class)
public class CircleChatTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void messageSentInACircleAppearsInItsConversation() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IMHelper.getInstance().initSdk(ctx); // what the main screen's start-up (IMHelper.init2) runs
        backend.signIn("13800000002"); // a guest has no IM account: sign in by phone as the login screen does
        String circle = "circle-1";
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newGroupChatIntent(ctx, circle)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View input = chat.findViewById(R.id.chat_input);
        find(input, EditText.class, null).setText("今晚一起读第三章");
        find(input, Button.class, "发送").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(circle);
        assertNotNull(conversation);
        List<EMMessage> messages = conversation.getAllMessages();
        EMMessage last = messages.get(messages.size() - 1);
        assertEquals(EMMessage.ChatType.GroupChat, last.getChatType());
        assertEquals("今晚一起读第三章", ((EMTextMessageBody) last.getBody()).getMessage());
    }
}
