package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.find;
import static testing.Ui.findText;
import static testing.Ui.rows;
import static testing.Ui.tap;
import static testing.Ui.tapText;
import static testing.Ui.waitForStarted;
import static testing.Ui.waitUntil;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import com.pelverix.R;
import com.pelverix.account.AccountHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.pelverix.im.ChatActivity;
import com.pelverix.im.IMHelper;
import com.pelverix.model.Message2;
import com.pelverix.model.ReadRewardLimit;
import com.pelverix.task.LoginTask;
import com.pelverix.task.UpLoadReadTimeTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;
import com.pelverix.core.wdiget.SimpleReaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.BookStoreApi;
import app.api.ReaderApi;
import app.api.ServerApi;
import in.srain.cube.views.ptr.PtrFrameLayout;
import servermessage.ServerMessageTask;
import testing.BackendRule;
import testing.Ui;

/** The signed-in user's pages against the backend stand-in: profile, reading history, read-time exchange and vouchers, messages, friends, settings. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final PrintStream err = System.err;

    /** Screens opened directly skip the main screen's second init stage: its image loader init runs here. */
    @Before
    public void initImageLoader() throws Exception {
        ImageLoaderUtil.init3(ctx);
        Ui.registerAuthenticator(ctx);
    }

    /** AccountHelper keeps its first check for the process: checked again with this test's authenticator, and after it without. */
    @After
    public void recheckAuthenticator() throws Exception {
        Ui.recheckAuthenticator();
        System.setErr(err);
    }

    /** From the 我的 tab: the name opens the user's home page, its edit button the profile; a new nickname and gender are saved and the home page shows the name. */
    @Test
    public void changedNicknameIsSavedAndShown() throws Exception {
        backend.signIn("13800000011");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 4)).setup().visible().get();
        TextView name = main.findViewById(R.id.fg_usre_center_user_name);
        waitUntil(() -> name.isShown() && name.length() > 0);
        tap(name);
        PersonHomePageActivityNew home = Robolectric.buildActivity(PersonHomePageActivityNew.class, waitForStarted(main, PersonHomePageActivityNew.class)).setup().visible().get();
        tap(home.findViewById(R.id.act_person_hp_experience_new));
        android.content.Intent editIntent = waitForStarted(home, UserEditPersonalDataActivity.class);
        UserEditPersonalDataActivity edit = Robolectric.buildActivity(UserEditPersonalDataActivity.class, editIntent).setup().visible().get();
        ((EditText) edit.findViewById(R.id.act_edit_personal_nickname)).setText("雨巷书客");
        tap(edit.findViewById(R.id.act_tv_personal_sex));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "男");
        tap(edit.getActionBarMenu().getChildItemView(0));
        waitUntil(edit::isFinishing);
        assertEquals("雨巷书客", UserManager.getUser().getNickName());
        assertEquals("1", UserManager.getUser().getGender());

        shadowOf(home).receiveResult(editIntent, android.app.Activity.RESULT_OK, null);
        TextView nick = home.findViewById(R.id.head_ph_new_user_nick_name);
        waitUntil(() -> "雨巷书客".contentEquals(nick.getText()));
        assertEquals("雨巷书客", nick.getText().toString());
    }

    /** From the 我的 tab: a phone sign-in by SMS code sets a password (the same code), and the password then signs in. */
    @Test
    public void phoneSignInSetsAPasswordThatThenSignsIn() throws Exception {
        String tel = "13800000041";
        new LoginTask(ctx, "", "", "UserPagesTest").call();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 4)).setup().visible().get();
        View loginButton = main.findViewById(R.id.fg_usre_center_user_login_btn);
        waitUntil(loginButton::isShown);
        tap(loginButton);
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, Ui.waitForStarted(main, LoginActivityNew.class)).setup().visible().get();
        tap(login.findViewById(R.id.login_protocol_cb_container));
        tap(login.findViewById(R.id.act_login_for_mobile));
        View getCode = login.findViewById(R.id.act_login_ob_verify_btn);
        waitUntil(getCode::isShown);
        ((EditText) login.findViewById(R.id.act_login_edit_tel)).setText(tel);
        tap(getCode);
        waitUntil(() -> backend.backend().smsCode(tel) != null);
        ((EditText) login.findViewById(R.id.act_login_edit_verify)).setText(backend.backend().smsCode(tel));
        tapText(login.findViewById(R.id.act_login_by_mobile_layout), "登录");

        NewPwdWritActivity setPwd = Robolectric.buildActivity(NewPwdWritActivity.class, Ui.waitForStarted(login, NewPwdWritActivity.class)).setup().visible().get();
        ((EditText) setPwd.findViewById(R.id.edi_act_newpwd_writ_input)).setText("yu-xiang-7");
        ((EditText) setPwd.findViewById(R.id.edi_act_newpwd_writ_inputrepeat)).setText("yu-xiang-7");
        tapText(setPwd.getWindow().getDecorView(), "完成");
        waitUntil(setPwd::isFinishing);
        assertEquals("设置密码成功!", ShadowToast.getTextOfLatestToast());

        new LoginTask(ctx, "", "", "UserPagesTest").call(); // a guest again, then the password
        LoginActivityNew again = Robolectric.buildActivity(LoginActivityNew.class, LoginActivityNew.createDefaultIntent(ctx)).setup().visible().get();
        tap(again.findViewById(R.id.login_protocol_cb_container));
        tapText(again.getWindow().getDecorView(), "账号密码登录");
        View panel = again.findViewById(R.id.act_login_sx_layout);
        waitUntil(panel::isShown);
        ((EditText) again.findViewById(R.id.act_login_after_usr_edit)).setText(tel);
        ((EditText) again.findViewById(R.id.act_login_after_pwd_edit)).setText("yu-xiang-7");
        tapText(panel, "登录");
        waitUntil(() -> tel.equals(UserManager.getUser().getTel()) && Ui.tasksDone()); // signed in (the preference page comes next)
        assertEquals(tel, UserManager.getUser().getTel());
    }

    /** A coin tier bought with Alipay: the order reaches the Alipay SDK, which answers unpaid, and the balance stays. */
    @Test
    public void aRechargeTierAnsweredUnpaidAddsNoCoins() throws Exception {
        backend.signIn("13800000051");
        int before = (int) UserManager.getUser().getAndroidGoldNum();
        R1Activity recharge = Robolectric.buildActivity(R1Activity.class, R1Activity.createIntent(ctx, "UserPagesTest")).setup().visible().get();
        View tiers = recharge.findViewById(R.id.act_goldcoin_recharge_lv);
        waitUntil(() -> findText(tiers, "6.0元") != null);
        tap(recharge.findViewById(R.id.act_r1_pay_type_selected_layout));
        waitUntil(() -> findText(recharge.payTypeListView, "支付宝") != null);
        tapText(recharge.payTypeListView, "支付宝");
        assertEquals("支付宝", ((TextView) recharge.findViewById(R.id.act_r1_pay_type_selected_tv)).getText().toString());
        waitUntil(() -> !tiers.isLayoutRequested()); // the Alipay tiers laid out
        tap(findText(tiers, "6.0元"));
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(before, (int) new LoginTask(ctx, UserManager.getUser().getUserID(), UserManager.getUser().getLgaxy(), "UserPagesTest").call().getAndroidGoldNum());
    }

    /** Book 1002's detail: added to the shelf and read, until the reader shows its page; then the reader is closed. */
    private void readBook1002() throws Exception {
        BookDetailsActivity detail = Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.buildBookIntent(ctx, "1002", "星海远航", "UserPagesTest")).setup().get();
        View addShelf = detail.findViewById(R.id.act_book_details_add_shelf);
        waitUntil(() -> "陆远".contentEquals(((TextView) detail.findViewById(R.id.act_book_details_author)).getText()));
        tap(addShelf);
        waitUntil(() -> !addShelf.isEnabled());
        tap(detail.findViewById(R.id.act_book_details_read));
        ActivityController<BookReadingActivityNew> reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                waitForStarted(detail, BookReadingActivityNew.class)).setup();
        SimpleReaderView page = reader.get().findViewById(R.id.act_book_reading_layout);
        waitUntil(() -> page.getDisplayPageInfo() != null);
        reader.pause().stop().destroy();
    }

    @Test
    public void readingRecordListsABookRead() throws Exception {
        new LoginTask(ctx, "", "", "UserPagesTest").call();
        readBook1002();

        MyReadingRecordActivity records = Robolectric.buildActivity(MyReadingRecordActivity.class,
                MyReadingRecordActivity.createIntent(ctx, "UserPagesTest")).setup().get();
        final View list = ((PtrFrameLayout) records.findViewById(R.id.act_reading_record_ptr)).getContentView();
        waitUntil(() -> findText(list, "星海远航") != null);
        tapText(list, "继续阅读");
        assertNotNull(waitForStarted(records, BookReadingActivityNew.class));
    }

    /** A book read: the 我的 tab syncs the progress, its 我的云书架 lists the default category, which lists the book (a tall screen: the list lays out only the rows in view). */
    @Test
    @Config(qualifiers = "h2000dp")
    public void cloudShelfListsTheBooksReadByCategory() throws Exception {
        backend.signIn("13800000061");
        readBook1002();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 4)).setup().visible().get();
        ListView centre = main.findViewById(R.id.fg_user_center_list_view);
        waitUntil(() -> findText(centre, "我的云书架") != null && Ui.tasksDone()); // and the progress synced
        tapText(centre, "我的云书架");
        UserCloudBookShelfCategoryActivity categories = Robolectric.buildActivity(UserCloudBookShelfCategoryActivity.class,
                waitForStarted(main, UserCloudBookShelfCategoryActivity.class)).setup().visible().get();
        ListView list = categories.findViewById(R.id.act_simple_list_view);
        waitUntil(() -> findText(list, "默认（1本）") != null);
        tapText(list, "默认（1本）");
        UserCloudBookShelfActivity books = Robolectric.buildActivity(UserCloudBookShelfActivity.class,
                waitForStarted(categories, UserCloudBookShelfActivity.class)).setup().visible().get();
        ListView bookList = books.findViewById(R.id.act_simple_list_view);
        waitUntil(() -> findText(bookList, "星海远航") != null);
        assertNotNull(findText(bookList, "星海远航"));
    }

    /** Reading time that did not reach the server stays on the device for the next upload. */
    @Test
    public void readTimeNotUploadedIsKept() throws Exception {
        new LoginTask(ctx, "", "", "UserPagesTest").call();
        ReadRewardLimit read = new ReadRewardLimit();
        read.setDate(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        read.setNumber(5);
        read.setGoldCoin(3);
        read.setMaxTime(60);
        read.setSpaceTime(1);
        UserManager.saveReadTimeModel(read);
        backend.backend().stop(); // the server is out of reach
        new UpLoadReadTimeTask(ctx).execute();
        waitUntil(Ui::tasksDone);
        assertEquals(5, UserManager.getReadTimeModel().getNumber());
    }

    @Test
    public void readTimeIsExchangedForACouponShownAmongTheVouchers() throws Exception {
        new LoginTask(ctx, "", "", "UserPagesTest").call();
        ReadTimeExChangeActivity exchange = Robolectric.buildActivity(ReadTimeExChangeActivity.class,
                ReadTimeExChangeActivity.newIntent(ctx)).setup().get();
        final TextView button = exchange.findViewById(R.id.act_read_time_ex_button);
        waitUntil(() -> button.getText().toString().startsWith("时长不足"));
        assertEquals("时长不足，还需阅读 60 分钟", button.getText().toString());
        assertFalse(button.isEnabled());

        // an hour read today, as the reader uploads it
        new ServerApi().uploadReadTime(60, 0, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        exchange = Robolectric.buildActivity(ReadTimeExChangeActivity.class, ReadTimeExChangeActivity.newIntent(ctx)).setup().get();
        final TextView ready = exchange.findViewById(R.id.act_read_time_ex_button);
        waitUntil(ready::isEnabled);
        tap(ready);
        final TextView done = exchange.findViewById(R.id.act_read_time_ex_ed_num);
        waitUntil(() -> done.getText().toString().contains("1 代金券"));
        assertEquals("本周已兑换 1 代金券 + 10 金豆", done.getText().toString());

        MyVouchersActivity vouchers = Robolectric.buildActivity(MyVouchersActivity.class, MyVouchersActivity.createIntent(ctx)).setup().get();
        final ListView list = vouchers.findViewById(R.id.act_vouchers_list);
        waitUntil(() -> findText(list, "可用代金券: 1") != null);
        assertNotNull(findText(list, "可用"));
        tapText(list, "1书券");
        MyVouchersDetailActivity detail = Robolectric.buildActivity(MyVouchersDetailActivity.class, waitForStarted(vouchers, MyVouchersDetailActivity.class)).setup().get();
        final ListView records = detail.findViewById(R.id.act_my_detail_vouchers_list);
        waitUntil(() -> findText(records, "阅读兑换") != null);
        assertNotNull(findText(records, "阅读兑换"));
    }

    /** 我的收藏's delete mode left by the back arrow drops the books chosen in it: 删除 with none chosen deletes none. */
    @Test
    public void aCollectedBookChosenBeforeGoingBackIsNotDeleted() throws Exception {
        new LoginTask(ctx, "", "", "UserPagesTest").call();
        new BookStoreApi().addOrRemoveFavourite("1002", 1, 1);
        NewBookListActivity list = Robolectric.buildActivity(NewBookListActivity.class,
                NewBookListActivity.createBookCollectedIntent(ctx, 0, "我的收藏")).setup().get();
        View root = list.getWindow().getDecorView();
        waitUntil(() -> findText(root, "星海远航") != null);
        View edit = list.getActionBarMenu().getChildItemView(0);
        tap(edit);
        tapText(root, "星海远航");
        tap(list.getActionBarMenu().getLeftLayout());
        tap(edit);
        tap(edit);
        assertEquals("请选择要删除的书籍", ShadowToast.getTextOfLatestToast());
    }

    /** The self check (About's icon, long pressed, starts it with this intent) lists the user and the device. */
    @Test
    public void selfCheckListsTheUserAndTheDevice() throws Exception {
        String id = new LoginTask(ctx, "", "", "UserPagesTest").call().getUserID();
        SelfCheckActivity check = Robolectric.buildActivity(SelfCheckActivity.class, SelfCheckActivity.newIntent(ctx)).setup().visible().get();
        ListView list = check.findViewById(R.id.fg_act_check_list_view);
        waitUntil(() -> findText(list, "用户ID：" + id) != null);
        assertNotNull(findText(list, "用户ID：" + id));
    }

    /** The gold record lists the new user's gift as gold gained. */
    @Test
    public void goldRecordShowsTheGiftAsGained() throws Exception {
        new LoginTask(ctx, "", "", "UserPagesTest").call();
        MyGoldBeansActivity gold = Robolectric.buildActivity(MyGoldBeansActivity.class).setup().visible().get();
        View list = gold.findViewById(R.id.act_my_gold_beans_list);
        waitUntil(() -> findText(list, "+20") != null);
        assertNotNull(findText(list, "+20"));
    }

    /** The message centre lists the server's notices and a reply to the user's chapter discussion; one deleted by a long press stays deleted when the centre opens again. */
    @Test
    public void messageCenterShowsTheServersNotices() throws Exception {
        backend.signIn("13800000031");
        new ReaderApi().createDiscuss("100101", "檐下的雨声真好听");
        String discuss = String.valueOf(new ReaderApi().getChapterDiscuss("100101", 1, 20).getDiscusss().get(0).getId());
        backend.signIn("13800000032");
        String reply = UserManager.getUser().getNickName() + "回复了你的章评";
        new ReaderApi().createDiscussReply(discuss, "", "我也喜欢这一章");
        backend.signIn("13800000031");
        ListView notices = notices();
        waitUntil(() -> findText(notices, reply) != null);
        assertNotNull(findText(notices, "新书上架"));
        View row = findText(notices, reply);
        while (row.getParent() != notices) row = (View) row.getParent();
        String id = ((Message2) rows(notices).get(notices.getPositionForView(row))).getId();
        assertTrue(row.isShown());
        row.performLongClick(); // a long press on the row
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitUntil(() -> findText(notices, reply) == null && ServerMessageTask.isDeleted(id));

        ListView again = notices();
        waitUntil(() -> findText(again, "新书上架") != null);
        assertNull(findText(again, reply));
    }

    /** Opens the message centre on its notices, once they have loaded. */
    private ListView notices() throws Exception {
        MessageCenterActivityNew center = Robolectric.buildActivity(MessageCenterActivityNew.class,
                MessageCenterActivityNew.createIntent(ctx)).setup().get();
        ListView notices = center.findViewById(R.id.fg_notice_list);
        waitUntil(() -> !rows(notices).isEmpty());
        return notices;
    }

    /** The button of the list row that shows the user's name (rows of earlier tests' users may come first), or null. */
    private static TextView button(View view, String name, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getParent() instanceof View && findText((View) view.getParent(), name) != null) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = button(((ViewGroup) view).getChildAt(i), name, text);
            if (found != null) return found;
        }
        return null;
    }

    /** After a search that finds no one, a user found by the next search opens their page when tapped. */
    @Test
    public void userFoundAfterAnEmptySearchOpensTheirPage() throws Exception {
        IMHelper.getInstance().initSdk(ctx); // what the main screen's start-up (IMHelper.init2) runs
        backend.signIn("13800000023");
        String name = UserManager.getUser().getNickName();
        backend.signIn("13800000024");
        AddBookFriendActivity add = Robolectric.buildActivity(AddBookFriendActivity.class, AddBookFriendActivity.newIntent(ctx)).setup().get();
        EditText edit = add.findViewById(R.id.act_add_book_friend_edit);
        ListView list = add.findViewById(R.id.act_add_book_friend_list);
        edit.setText("13800000099");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(Ui::tasksDone); // no one: the empty header shows
        edit.setText("13800000023");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> findText(list, name) != null);
        tapText(list, name);
        assertNotNull(waitForStarted(add, PersonHomePageActivityNew.class));
    }

    /** A request found by search reaches the invitee signed in later on this device (the circle page's 验证消息 names the sender), who accepts it: both list each other, and chat from the friend's page, each seeing the other's message, a long one wrapped on screen; a friend removed on that page leaves the other's list too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // chat lines are measured in the device's font
    public void friendRequestFoundBySearchIsAcceptedAndBothListEachOther() throws Exception {
        IMHelper.getInstance().initSdk(ctx); // what the main screen's start-up (IMHelper.init2) runs
        backend.signIn("13800000021");
        String friendId = UserManager.getUser().getUserID();
        String friendName = UserManager.getUser().getNickName();
        backend.signIn("13800000022");
        String myName = UserManager.getUser().getNickName();
        AddBookFriendActivity add = Robolectric.buildActivity(AddBookFriendActivity.class, AddBookFriendActivity.newIntent(ctx)).setup().get();
        EditText edit = add.findViewById(R.id.act_add_book_friend_edit);
        edit.setText("13800000021");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = add.findViewById(R.id.act_add_book_friend_list);
        waitUntil(() -> findText(list, "+好友") != null);
        assertEquals(friendId, ((com.pelverix.im.domain.IMUser) rows(list).get(0)).getUsername());
        tapText(list, "+好友");
        waitUntil(() -> findText(list, "申请中") != null);
        assertNotNull(findText(list, "申请中"));
        waitUntil(Ui::tasksDone); // the request has gone out

        backend.signIn("13800000021"); // the invitee, later on this device
        ByteArrayOutputStream printed = new ByteArrayOutputStream(); // what the app prints as caught, until the end
        System.setErr(new PrintStream(printed, true));
        ActivityController<BookCircleActivity> circles = Robolectric.buildActivity(BookCircleActivity.class, BookCircleActivity.buildIntent(ctx)).setup();
        View verify = circles.get().getWindow().getDecorView(); // its message list's 验证消息 names the sender
        shadowOf((WebView) circles.get().findViewById(R.id.fg_book_circle_statement_wv)).performSuccessfulPageLoadClientCallbacks();
        tapText(verify, "我已阅读"); // the circle statement, read first
        String request = "@" + myName + "申请加你为好友";
        waitUntil(() -> findText(verify, request) != null && findText(verify, request).getWidth() > 0);
        tapText(verify, request); // opens the friend requests
        assertNotNull(waitForStarted(circles.get(), ApplyOperateActivity.class));
        circles.pause().resume(); // and back: the row is bound again
        View invitee = Robolectric.buildActivity(MyBookFriendsActivity.class, MyBookFriendsActivity.newIntent(ctx)).setup().get().getWindow().getDecorView();
        tapText(invitee.findViewById(R.id.act_my_friends_bar_mid), "好友申请");
        waitUntil(() -> button(invitee, myName, "接受") != null);
        tap(button(invitee, myName, "接受"));
        waitUntil(() -> button(invitee, myName, "聊一聊") != null);
        assertNotNull(button(invitee, myName, "聊一聊")); // now among the friends
        waitUntil(Ui::tasksDone); // the answer has gone out

        backend.signIn("13800000022");
        MyBookFriendsActivity mine = Robolectric.buildActivity(MyBookFriendsActivity.class, MyBookFriendsActivity.newIntent(ctx)).setup().get();
        View inviter = mine.getWindow().getDecorView();
        waitUntil(() -> button(inviter, friendName, "聊一聊") != null);
        tapText((View) button(inviter, friendName, "聊一聊").getParent(), friendName); // the friend's page, and its private message
        PersonHomePageActivityNew page = Robolectric.buildActivity(PersonHomePageActivityNew.class,
                waitForStarted(mine, PersonHomePageActivityNew.class)).setup().get();
        View message = page.findViewById(R.id.act_person_hp_friend_private_msg_iv);
        waitUntil(() -> message.isShown() && message.getWidth() > 0);
        tap(message);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, waitForStarted(page, ChatActivity.class)).setup().get();
        View input = chat.findViewById(R.id.chat_input);
        find(input, EditText.class, null).setText("这本书真好看");
        tap(find(input, Button.class, "发送"));
        waitUntil(() -> EMClient.getInstance().chatManager().getConversation(friendId) != null
                && !EMClient.getInstance().chatManager().getConversation(friendId).getAllMessages().isEmpty());
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation(friendId).getAllMessages();
        assertEquals("这本书真好看", ((EMTextMessageBody) sent.get(sent.size() - 1).getBody()).getMessage());

        MyBookFriendsActivity theirs = friendsOf("13800000021"); // the friend reads it and answers
        View answer = chatWith(theirs, myName).getWindow().getDecorView();
        waitUntil(() -> findText(answer, "这本书真好看") != null);
        String accepted = "我通过了你的好友请求，期待与你共游书海~"; // sent on accepting
        assertWrapsOnScreen(findText(answer, accepted));
        find(answer.findViewById(R.id.chat_input), EditText.class, null).setText("我也在读");
        tap(find(answer.findViewById(R.id.chat_input), Button.class, "发送"));
        waitUntil(() -> findText(answer, "我也在读") != null);
        mine = friendsOf("13800000022");
        View both = chatWith(mine, friendName).getWindow().getDecorView();
        waitUntil(() -> findText(both, "我也在读") != null);
        assertTrue(findText(both, "这本书真好看").isShown());
        assertTrue(findText(both, "我也在读").isShown());
        assertWrapsOnScreen(findText(both, accepted)); // received

        View friends = mine.getWindow().getDecorView(); // removed on the friend's page, by 删好友 and 是
        tapText((View) button(friends, friendName, "聊一聊").getParent(), friendName);
        page = Robolectric.buildActivity(PersonHomePageActivityNew.class, waitForStarted(mine, PersonHomePageActivityNew.class)).setup().get();
        View delete = page.findViewById(R.id.act_person_hp_friend_status_delete);
        waitUntil(() -> delete.isShown() && delete.getWidth() > 0);
        tap(delete);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        waitUntil(() -> "删除好友成功!".equals(ShadowToast.getTextOfLatestToast()));
        View removed = friendsOf("13800000021").getWindow().getDecorView(); // the removed friend's list drops them too
        assertNull(button(removed, myName, "聊一聊"));
        assertFalse(printed.toString().contains("CalledFromWrongThreadException")); // the nickname was set on the main thread
    }

    /** The friend list failed offline shows its error; the retry, back online, shows the list's page again. */
    @Test
    public void friendListRetryShowsThePageAgain() throws Exception {
        IMHelper.getInstance().initSdk(ctx);
        backend.signIn("13800000031");
        IMHelper.getInstance().ensureLoggedIn();
        waitUntil(Ui::tasksDone);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        View root = Robolectric.buildActivity(MyBookFriendsActivity.class, MyBookFriendsActivity.newIntent(ctx)).setup().get().getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.layout_error_on_retry_view_btn_ok) != null && root.findViewById(R.id.layout_error_on_retry_view_btn_ok).isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(root.findViewById(R.id.layout_error_on_retry_view_btn_ok));
        waitUntil(() -> findText(root, "还没有书友呢,快去添加吧") != null);
        assertTrue(findText(root, "还没有书友呢,快去添加吧").isShown());
    }

    /** A friend request whose sender failed to load, the server out of reach, shows with its 接受 after the retry. */
    @Test
    public void friendRequestRetryShowsTheRequestAgain() throws Exception {
        String myName = friendRequestTakenBy("13800000041", "13800000042");
        SharedPreferences config = ctx.getSharedPreferences("server_config", Context.MODE_PRIVATE);
        config.edit().putString("base_url", "http://127.0.0.1:1/").commit(); // the server out of reach, then back
        ApplyOperateActivity apply = Robolectric.buildActivity(ApplyOperateActivity.class, ApplyOperateActivity.newIntent(ctx, 0)).setup().get();
        View page = apply.getSupportFragmentManager().getFragments().get(0).getView();
        waitUntil(() -> page.findViewById(R.id.layout_error_on_retry_view_btn_ok) != null && page.findViewById(R.id.layout_error_on_retry_view_btn_ok).isShown());
        config.edit().putString("base_url", backend.backend().baseUrl()).commit();
        tap(page.findViewById(R.id.layout_error_on_retry_view_btn_ok));
        waitUntil(() -> button(page, myName, "接受") != null);
        assertTrue(button(page, myName, "接受").isShown());
    }

    /** The friend list failed offline gets a friend from an accepted request; a retry still offline closes its loading dialog. */
    @Test
    public void friendListRetryFailingOverAFriendClosesItsLoading() throws Exception {
        String requester = friendRequestTakenBy("13800000043", "13800000044");
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MyBookFriendsActivity friends = Robolectric.buildActivity(MyBookFriendsActivity.class, MyBookFriendsActivity.newIntent(ctx)).setup().get();
        View root = friends.getWindow().getDecorView();
        View friendsPage = friends.getSupportFragmentManager().getFragments().get(0).getView();
        View retry = friendsPage.findViewById(R.id.layout_error_on_retry_view_btn_ok);
        waitUntil(() -> retry.isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        tapText(root.findViewById(R.id.act_my_friends_bar_mid), "好友申请");
        waitUntil(() -> button(root, requester, "接受") != null);
        tap(button(root, requester, "接受"));
        ListView list = find(friendsPage, ListView.class, null);
        waitUntil(() -> rows(list).stream().anyMatch(r -> r instanceof com.pelverix.im.domain.IMUser)); // now a friend
        assertTrue(rows(list).stream().anyMatch(r -> r instanceof com.pelverix.im.domain.IMUser && requester.equals(((com.pelverix.im.domain.IMUser) r).getDisplayName())));
        shadowOf(cm).setActiveNetworkInfo(null); // offline again
        tapText(root.findViewById(R.id.act_my_friends_bar_mid), "我的好友");
        assertTrue(retry.isShown());
        tap(retry);
        shadowOf(Looper.getMainLooper()).idle();
        boolean loading = ShadowDialog.getLatestDialog().isShowing();
        shadowOf(cm).setActiveNetworkInfo(online);
        backend.signIn("13800000044"); // the requester takes the answer, so it reaches no later test's user
        IMHelper.getInstance().ensureLoggedIn();
        waitUntil(Ui::tasksDone);
        assertFalse(loading);
    }

    /** The requester asks the invitee, found by search, to be friends; the invitee then signs in and takes the request. Returns the requester's name. */
    private String friendRequestTakenBy(String invitee, String requester) throws Exception {
        IMHelper.getInstance().initSdk(ctx);
        backend.signIn(invitee);
        backend.signIn(requester);
        String requesterName = UserManager.getUser().getNickName();
        AddBookFriendActivity add = Robolectric.buildActivity(AddBookFriendActivity.class, AddBookFriendActivity.newIntent(ctx)).setup().get();
        EditText edit = add.findViewById(R.id.act_add_book_friend_edit);
        edit.setText(invitee);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> findText(add.getWindow().getDecorView(), "+好友") != null);
        tapText(add.getWindow().getDecorView(), "+好友");
        waitUntil(Ui::tasksDone); // the request has gone out
        backend.signIn(invitee);
        IMHelper.getInstance().ensureLoggedIn();
        waitUntil(Ui::tasksDone);
        return requesterName;
    }

    /** A chat line shows on more than one line, its bubble within the screen. */
    private void assertWrapsOnScreen(TextView line) {
        View bubble = (View) line.getParent();
        int[] at = new int[2];
        bubble.getLocationOnScreen(at);
        assertTrue(line.isShown() && line.getLineCount() > 1);
        assertTrue(at[0] >= 0 && at[0] + bubble.getWidth() <= ctx.getResources().getDisplayMetrics().widthPixels);
    }

    /** Signs in, signs in to the IM as the app's start-up does (IMHelper.init2), and once that is done opens the friend list and lets it load. */
    private MyBookFriendsActivity friendsOf(String tel) throws Exception {
        backend.signIn(tel);
        IMHelper.getInstance().ensureLoggedIn();
        waitUntil(Ui::tasksDone);
        MyBookFriendsActivity friends = Robolectric.buildActivity(MyBookFriendsActivity.class, MyBookFriendsActivity.newIntent(ctx)).setup().get();
        waitUntil(Ui::tasksDone);
        return friends;
    }

    /** Opens the chat with a friend by the friend list's 聊一聊. */
    private ChatActivity chatWith(MyBookFriendsActivity friends, String friendName) throws Exception {
        View root = friends.getWindow().getDecorView();
        waitUntil(() -> button(root, friendName, "聊一聊") != null);
        tap(button(root, friendName, "聊一聊"));
        return Robolectric.buildActivity(ChatActivity.class, waitForStarted(friends, ChatActivity.class)).setup().get();
    }

    /** Settings' update check: the server's newer version reaches the update dialog, with its notes. */
    @Test
    public void updateCheckShowsTheNewVersion() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SettingActivity.createIntent(ctx)).setup().get();
        ListView list = settings.findViewById(R.id.act_setting_list);
        TextView check = findText(list, "检查更新");
        assertTrue(check.isShown());
        tapText(list, "检查更新");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "V5.70.0版本") != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(findText(dialog, "V5.70.0版本").isShown());
        assertNotNull(findText(dialog, "阅读体验优化"));
    }

    /** About's rate button, reached from settings, opens the app's page in the app market. */
    @Test
    public void aboutRateButtonOpensTheAppMarket() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SettingActivity.createIntent(ctx)).setup().get();
        ListView list = settings.findViewById(R.id.act_setting_list);
        tapText(list, "关于" + ctx.getString(R.string.act_name));
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, waitForStarted(settings, AboutActivity.class)).setup().get();
        TextView rate = findText(page.getWindow().getDecorView(), "给个好评");
        assertTrue(rate.isShown());
        tap(rate);
        assertEquals("market://details?id=" + ctx.getPackageName(), shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutReturnsToAGuestAndCacheIsCleared() throws Exception {
        backend.signIn("13800000031");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SettingActivity.createIntent(ctx)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = settings.findViewById(R.id.act_setting_list);
        tapText(list, "清理缓存");
        waitUntil(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        list.setSelection(list.getAdapter().getCount() - 1); // scrolled down to the footer
        tapText(footer, "退出登录");
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = null;
        for (android.support.v4.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && findText(f.getView(), "确认") != null) confirm = findText(f.getView(), "确认");
        }
        tap(confirm);
        waitUntil(() -> UserManager.getCurrentUser() != null && UserManager.getCurrentUser().isTempUser());
        assertTrue(UserManager.getCurrentUser().isTempUser());
        assertNotNull(findText(footer, "登录"));
    }
}
