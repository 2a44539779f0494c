/*
 * Drives the reading-circle and IM chat screens under Robolectric against the backend that
 * BackendRule supplies. Every test first initialises the IM SDK through the IMHelper singleton and
 * then signs in by phone number through the rule. Tests with two users switch between them with
 * further signIn calls, so any id or name of a user is read from UserManager before the switch.
 * Screens are built with Robolectric, and each screen a tap starts is rebuilt from the intent that
 * waitForStarted returns, so its extras carry the circle or user on. Results are checked in views,
 * in the SDK's conversation or through the circle APIs.
 */
package com.pelverix.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static testing.Ui.find;
import static testing.Ui.findText;
import static testing.Ui.tap;
import static testing.Ui.tapText;
import static testing.Ui.waitForStarted;
import static testing.Ui.waitUntil;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.pelverix.R;
import com.pelverix.activity.ApplyOperateActivity;
import com.pelverix.activity.BookCircleActivity;
import com.pelverix.activity.ChooseCycleMembersActivity;
import com.pelverix.activity.DataLineUploadActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.activity.ReadingCircleCreateActivity;
import com.pelverix.activity.ReadingCircleJoinActivity;
import com.pelverix.activity.ReadingCircleNameSetting;
import com.pelverix.base.SupperActivity;
import com.pelverix.im.ui.ShareGroupBookActivity;
import com.pelverix.model.CircleInvitation;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import app.api.CircleApi;
import app.api.ServerApi;
import app.upload.WifiSendManager;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import testing.BackendRule;

/** Reading circles: created with a friend as member, asked to join and approved by the owner, and a message sent in a circle's chat. */
@RunWith(RobolectricTestRunner.class)
public class CircleChatTest {

    /**
     * JUnit runs this rule around each test, and its signIn is how the tests change the signed-in
     * user.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Checks the SDK's conversation rather than the chat's views: the last message of the
     * conversation keyed by the circle id must be a group-chat text message carrying the typed
     * words.
     */
    @Test
    public void messageSentInACircleAppearsInItsConversation() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IMHelper.getInstance().initSdk(ctx); // what the main screen's start-up (IMHelper.init2) runs
        backend.signIn("13800000002"); // a guest has no IM account: sign in by phone as the login screen does
        String circle = "circle-1";
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newGroupChatIntent(ctx, circle)).setup().get();
        // Runs the work that setup posted to the main looper, so the input bar is bound before it
        // is used.
        shadowOf(Looper.getMainLooper()).idle();

        View input = chat.findViewById(R.id.chat_input);
        find(input, EditText.class, null).setText("今晚一起读第三章");
        // The button is picked by its label 发送 among the input bar's buttons.
        tap(find(input, Button.class, "发送"));
        // Sending posts work to the main looper, and idling runs it before the conversation is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(circle);
        assertNotNull(conversation);
        List<EMMessage> messages = conversation.getAllMessages();
        // The newest message is at the end of the list, and an empty conversation fails here with
        // an index error.
        EMMessage last = messages.get(messages.size() - 1);
        assertEquals(EMMessage.ChatType.GroupChat, last.getChatType());
        assertEquals("今晚一起读第三章", ((EMTextMessageBody) last.getBody()).getMessage());
    }

    /** In the chat with a friend, what the friend writes in a circle stays out: it is no message of this chat. */
    @Test
    public void friendsCircleMessageStaysOutOfTheirChat() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IMHelper.getInstance().initSdk(ctx);
        backend.signIn("13800000071");
        IMHelper.getInstance().ensureLoggedIn();
        // This is read while 13800000071 is signed in, because the next signIn replaces
        // UserManager's user.
        String friend = UserManager.getUser().getUserID();
        // The message is only built, never sent: it is marked GroupChat for circle-7 and handed
        // straight to the chat below as if it had been received.
        EMMessage inCircle = EMMessage.createTxtSendMessage("圈里见", "circle-7");
        inCircle.setChatType(EMMessage.ChatType.GroupChat);
        backend.signIn("13800000072");
        IMHelper.getInstance().ensureLoggedIn();
        // Opened as 13800000072, this is the single chat with the first user.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newSingleChatIntent(ctx, friend)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Calls the fragment's receive callback directly, as the SDK would on delivery.
        chat.chatFragment.onMessageReceived(java.util.Collections.singletonList(inCircle));
        shadowOf(Looper.getMainLooper()).idle();
        // findText returns null when no text view in the whole window shows the words.
        assertNull(findText(chat.getWindow().getDecorView(), "圈里见"));
    }

    /** A circle invitation received waits for the user's answer: it counts among the requests not yet answered. */
    @Test
    public void receivedCircleInvitationWaitsForAnAnswer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IMHelper.getInstance().initSdk(ctx);
        backend.signIn("13800000077");
        // An inner-class instance bound to the IMHelper singleton, called the way the SDK calls it
        // when an invitation to circle-11 arrives.
        IMHelper.getInstance().new GroupChangeListener().onInvitationReceived("circle-11", "夜读会", "13800000078", "一起读");
        // There is one pending request, the invitation just received, for this freshly signed-in
        // user.
        assertEquals(1, IMHelper.getInstance().getFriendRequestCount());
    }

    /** A circle's chat built again, as after a rotation, holds one chat, not a second one over it. */
    @Test
    public void chatBuiltAgainHoldsOneChat() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IMHelper.getInstance().initSdk(ctx);
        backend.signIn("13800000073");
        // Calling setup() without get() keeps the controller, which recreate needs.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newGroupChatIntent(ctx, "circle-8")).setup();
        // recreate destroys the activity and builds a new one from its saved state, as a
        // configuration change does.
        chat.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int chats = 0;
        // Counts ChatFragment instances in the new activity's fragment manager, where a restored
        // fragment next to one added anew would count two.
        for (Fragment f : chat.get().getSupportFragmentManager().getFragments()) if (f instanceof ChatFragment) chats++;
        assertEquals(1, chats);
    }

    /** "更多" in a circle's chat opens the book sharing screen for that circle, and the screens it opens in turn are told the circle. */
    @Test
    public void shareScreenOfACircleTellsTheNextScreenItsCircle() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IMHelper.getInstance().initSdk(ctx);
        backend.signIn("13800000074");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newGroupChatIntent(ctx, "circle-9")).setup().get();
        // Taps the input bar's 更多 button.
        tap(find(chat.findViewById(R.id.chat_input), Button.class, "更多"));
        // Built from the intent the chat started, so the share screen gets the circle id that the
        // chat passed.
        ShareGroupBookActivity share = Robolectric.buildActivity(ShareGroupBookActivity.class,
                waitForStarted(chat, ShareGroupBookActivity.class)).setup().get();
        tap(share.findViewById(R.id.act_share_group_book_wifi)); // no Wi-Fi here: the data-line offer
        // Taps the data-line entry in the popup that the Wi-Fi tap showed.
        tap(shadowOf((Application) ctx).getLatestPopupWindow().getContentView().findViewById(R.id.popup_upload_data_line));
        Intent next = waitForStarted(share, DataLineUploadActivity.class);
        // Compared as a string, so the JSON must have exactly this key, value and spacing.
        assertEquals("{\"circleId\":\"circle-9\"}", next.getStringExtra(SupperActivity.KEY_FROM_URL_PARAMS));
    }

    /** A book sent over Wi-Fi to a circle's share screen is shared in the circle: the screen ends, handing the chat the uploaded file. */
    @Test
    public void bookSentOverWifiIsSharedInTheCircle() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IMHelper.getInstance().initSdk(ctx);
        backend.signIn("13800000076");
        WifiSendManager.getInstance().init(ctx); // on Wi-Fi with a loopback address of its own, as in WifiFileServerTest
        // Reports a connected Wi-Fi network, so the Wi-Fi tap below serves uploads instead of
        // offering the data line as in the test above.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Any 127.x.y.z address reaches this host, and r picks the last three octets: draws of 36,
        // 0 and 11 give 127.37.0.12. The address is never 127.0.y.z and never ends in 0.
        WifiInfo info = ShadowWifiInfo.newInstance();
        Random r = new Random();
        // WifiInfo has no public setter for its address, so the method is called by reflection.
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress", ReflectionHelpers.ClassParameter.from(InetAddress.class,
                InetAddress.getByName("127." + (1 + r.nextInt(250)) + "." + r.nextInt(250) + "." + (1 + r.nextInt(250)))));
        // This is the connection info that code asking WifiManager for the IP now gets.
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.newGroupChatIntent(ctx, "circle-10")).setup().get();
        tap(find(chat.findViewById(R.id.chat_input), Button.class, "更多"));
        ShareGroupBookActivity share = Robolectric.buildActivity(ShareGroupBookActivity.class,
                waitForStarted(chat, ShareGroupBookActivity.class)).setup().get();
        // The finally block stops the upload service that the Wi-Fi tap starts, even when an
        // assertion fails.
        try {
            tap(share.findViewById(R.id.act_share_group_book_wifi));
            // The popup shows after the tap's work has run, so the test waits for it.
            waitUntil(() -> shadowOf((Application) ctx).getLatestPopupWindow() != null);
            TextView address = shadowOf((Application) ctx).getLatestPopupWindow().getContentView().findViewById(R.id.popup_upload_wifi_tv_address);
            // The shown address serves as the base URL below, so it must be a full http URL,
            // because OkHttp rejects a URL without an http or https scheme.
            assertTrue(address.isShown() && address.length() > 0);
            // A multipart form that carries the file under the field newfile, as a browser upload
            // form would post it.
            RequestBody book = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("newfile", "雨夜.txt",
                    RequestBody.create(MediaType.parse("text/plain"), "第一章 雨\n夜里下雨。\n".getBytes("UTF-8"))).build();
            // The upload runs synchronously, and close releases the response.
            new OkHttpClient().newCall(new Request.Builder().url(address.getText() + "/files").post(book).build()).execute().close();
            // Finishing marks that the screen has taken the uploaded book.
            waitUntil(share::isFinishing);
            assertEquals(278, shadowOf(share).getResultCode());
            // Only the end of the path is checked, because the test does not fix the directory the
            // file lands in.
            assertTrue(shadowOf(share).getResultIntent().getStringExtra("filePath").endsWith("雨夜.txt"));
        } finally {
            WifiSendManager.stopUploadService2(ctx, "test");
        }
    }

    /**
     * Runs before each test, so the image loader is set up before any screen is built.
     */
    @Before
    public void initImageLoader() {
        ImageLoaderUtil.init3(RuntimeEnvironment.getApplication());
    }

    /** Reads the circle statement on the circle page, as a signed-in user meets it first. */
    private static View readStatement(BookCircleActivity circles) throws Exception {
        // Returns the decor view in either case, so callers can look up views whether or not the
        // statement showed.
        View root = circles.getWindow().getDecorView();
        // Fires the client callbacks that a finished load would fire, since the WebView loads no
        // page under Robolectric.
        if (findText(root, "我已阅读").isShown())
        shadowOf((WebView) circles.findViewById(R.id.fg_book_circle_statement_wv)).performSuccessfulPageLoadClientCallbacks();
        // Looked up again, because the callbacks may have changed the views.
        TextView read = findText(root, "我已阅读");
        // The tap agrees to the statement when it still shows.
        if (read != null && read.isShown()) tap(read);
        return root;
    }

    /** The owner creates a circle from the circle page, choosing a friend as a member: the friend is invited. */
    @Test
    public void circleIsCreatedWithAFriendAsMember() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IMHelper.getInstance().initSdk(ctx);
        backend.signIn("13800000051");
        // The id and nickname are read while 13800000051 is signed in, before the switch to the
        // owner.
        String friendId = UserManager.getUser().getUserID();
        String friendName = UserManager.getUser().getNickName();
        backend.signIn("13800000052");
        new ContactApi().addFriend(friendId); // friends, as an accepted friend request leaves them

        // The circle page is built as 13800000052, the circle's owner.
        BookCircleActivity circles = Robolectric.buildActivity(BookCircleActivity.class, BookCircleActivity.buildIntent(ctx)).setup().get();
        View root = readStatement(circles);
        // The button shows only after the page loads, so the test waits for it.
        waitUntil(() -> findText(root, "创建圈子") != null && findText(root, "创建圈子").isShown());
        tapText(root, "创建圈子");
        ReadingCircleCreateActivity create = Robolectric.buildActivity(ReadingCircleCreateActivity.class,
                waitForStarted(circles, ReadingCircleCreateActivity.class)).setup().get();
        View go = create.findViewById(R.id.btn_create_immeaiate);
        // Waits for the button to show before tapping it.
        waitUntil(go::isShown);
        tap(go);
        ChooseCycleMembersActivity choose = Robolectric.buildActivity(ChooseCycleMembersActivity.class,
                waitForStarted(create, ChooseCycleMembersActivity.class)).setup().get();
        View members = choose.findViewById(R.id.rv_content);
        // The friend's row appears once the friend list has loaded.
        waitUntil(() -> findText(members, friendName) != null);
        tapText(members, friendName); // friends come checked, with 确定 dimmed until a choice is made:
        waitUntil(() -> findText(members, friendName).isShown()); // the row is bound again
        tapText(members, friendName); // unchecked and checked again
        tap(choose.getActionBarMenu().getChildItemView(0)); // 确定
        ReadingCircleNameSetting name = Robolectric.buildActivity(ReadingCircleNameSetting.class,
                waitForStarted(choose, ReadingCircleNameSetting.class)).setup().get();
        ((EditText) name.findViewById(R.id.et_reading_cycle_name)).setText("夜读会");
        tap(name.getActionBarMenu().getChildItemView(0)); // 创建
        // The chat opening is the sign that creation went through.
        assertNotNull(waitForStarted(name, ChatActivity.class));

        // Signed in as the friend again, so the circle is looked up on the server for this user.
        backend.signIn("13800000051");
        // The first hot circle is taken as the one just made, and loadCircleInfo, asked as the
        // friend, reports whether this user holds an invitation.
        CircleInvitation invited = new ServerApi().loadCircleInfo(new CircleApi().getHotCycles().getCircles().get(0).getId());
        assertEquals("夜读会", invited.getCircle().getName());
        assertTrue(invited.isInvitation());
    }

    /** A user asks to join a circle from the circle page's "+"; its owner opens the applicant's page from the request and approves it from the message list, and the circle lets the user in. */
    @Test
    @Config(qualifiers = "h2000dp") // the lists lay out only the rows in view, and chats of earlier tests come first
    public void circleAppliedToIsApprovedByItsOwner() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IMHelper.getInstance().initSdk(ctx);
        backend.signIn("13800000061");
        // The circle is made through the API with an empty member list, skipping the create
        // screens.
        new CircleApi().createCycle("书海同舟", new ArrayList<String>()); // the owner's circle
        backend.signIn("13800000062");
        // The name and id of 13800000062 are read before the owner signs in again, and the name is
        // later matched in the owner's request text.
        String applicant = UserManager.getUser().getNickName();
        String applicantId = UserManager.getUser().getUserID();

        BookCircleActivity circles = Robolectric.buildActivity(BookCircleActivity.class, BookCircleActivity.buildIntent(ctx)).setup().get();
        readStatement(circles);
        // The "+" icon in the circle page's title bar shows a popup.
        tap(circles.findViewById(R.id.layout_book_circle_tb_add_iv));
        View popup = shadowOf((Application) ctx).getLatestPopupWindow().getContentView();
        waitUntil(() -> findText(popup, "加入圈子").getWidth() > 0); // the popup lays out
        tapText(popup, "加入圈子");
        ReadingCircleJoinActivity join = Robolectric.buildActivity(ReadingCircleJoinActivity.class,
                waitForStarted(circles, ReadingCircleJoinActivity.class)).setup().get();
        View hot = join.findViewById(R.id.frv_content);
        // The hot-circle list loads in the background, and its 申请 button shows once it has.
        waitUntil(() -> findText(hot, "+ 申请") != null);
        tapText(hot, "+ 申请");
        // The button's text turns to 申请中 once the application is sent.
        waitUntil(() -> findText(hot, "申请中") != null);
        assertNotNull(findText(hot, "申请中"));

        backend.signIn("13800000061");
        BookCircleActivity own = Robolectric.buildActivity(BookCircleActivity.class, BookCircleActivity.buildIntent(ctx)).setup().get();
        View ownRoot = readStatement(own);
        // The owner's circle page lists the request by the applicant's nickname.
        waitUntil(() -> findText(ownRoot, applicant + " 申请加入圈子") != null);
        tapText(ownRoot, applicant + " 申请加入圈子");
        ApplyOperateActivity applies = Robolectric.buildActivity(ApplyOperateActivity.class,
                waitForStarted(own, ApplyOperateActivity.class)).setup().get();
        View applyRoot = applies.getWindow().getDecorView();
        // Waits until the agree button shows.
        waitUntil(() -> findText(applyRoot, "同意") != null && findText(applyRoot, "同意").isShown());
        tapText(applyRoot, "@" + applicant + "申请加入你的圈子"); // the applicant's name opens their page
        // The applicant's page must open for the applicant's own id.
        assertEquals(applicantId, waitForStarted(applies, PersonHomePageActivityNew.class).getStringExtra("userId"));
        tapText(applyRoot, "同意");
        // The step is done once the agree button is gone or hidden.
        waitUntil(() -> findText(applyRoot, "同意") == null || !findText(applyRoot, "同意").isShown());

        backend.signIn("13800000062");
        // A fresh join screen, built as the applicant after the approval.
        ReadingCircleJoinActivity again = Robolectric.buildActivity(ReadingCircleJoinActivity.class, ReadingCircleJoinActivity.createIntent(ctx)).setup().get();
        View list = again.findViewById(R.id.frv_content);
        // 进入 shows for a circle the user is now in.
        waitUntil(() -> findText(list, "进入") != null);
        assertNotNull(findText(list, "进入"));
    }
}
