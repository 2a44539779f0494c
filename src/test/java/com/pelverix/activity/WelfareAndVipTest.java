package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.findText;
import static testing.Ui.pageText;
import static testing.Ui.tap;
import static testing.Ui.tapText;
import static testing.Ui.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.api.ReaderApi;
import app.download.ChapterDownloadTask;

import com.pelverix.R;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.LoadUserCenterConfigTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.conf.SaveDefaultConfigTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.ProgressCircleImageView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubs.backend.SignWeek;
import testing.BackendRule;
import testing.Ui;

/** Welfare, tasks, share and VIP against the backend stand-in, as a user signed in by phone meets them. */
@RunWith(RobolectricTestRunner.class)
public class WelfareAndVipTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private User user;

    /** A guest, then signed in with a phone code, as the login screen does (the device has the app's account authenticator). */
    @Before
    public void signIn() throws Exception {
        ImageLoaderUtil.init3(ctx);
        Ui.registerAuthenticator(ctx);
        String tel = "13900000009";
        backend.signIn(tel);
        user = UserManager.getLoginUser();
        assertEquals(tel, user.getTel());
    }

    /** AccountHelper keeps its first check for the process: checked again without this test's authenticator. */
    @After
    public void recheckAuthenticator() throws Exception {
        Ui.recheckAuthenticator();
    }

    private int gold() throws Exception {
        return (int) new LoginTask(ctx, user.getUserID(), user.getLgaxy(), "WelfareAndVipTest").call().getAndroidGoldNum();
    }

    @Test
    public void signingInGrantsTodaysGoldOnce() throws Exception {
        int before = gold();
        SignDetailActivity sign = Robolectric.buildActivity(SignDetailActivity.class, SignDetailActivity.newIntent(ctx)).setup().get();
        View root = sign.getWindow().getDecorView();
        waitUntil(() -> findText(root, "签到") != null && Ui.tasksDone()); // the week loaded (on create and again on resume)
        assertTrue(shown(root, "奖品：10金豆"));
        View today = findText(root, java.time.LocalDate.now().toString().substring(5));
        ViewGroup days = (ViewGroup) today.getParent();
        assertEquals(7, days.getChildCount());
        for (int i = 0; i < 7; i++) assertEquals(days.getWidth() / 7, days.getChildAt(i).getWidth(), 1); // the seven share the row
        View button = findText(root, "签到");
        tap(button);
        waitUntil(() -> findText(root, "已签到") != null && Ui.tasksDone());
        assertEquals("0代金券\t10金豆", ShadowToast.getTextOfLatestToast());
        assertFalse(button.isEnabled());
        ShadowToast.reset();
        button.performClick(); // no user's tap (the button is off): the request goes again and the server refuses a second reward
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(before + 10, gold());
    }

    /**
     * Reading a free chapter for one turn of the reader's time ring earns its coins: leaving the reader reports them and the balance grows.
     * Book 1001 is free throughout: the reader buys the paid chapters it preloads, which could cost more than the turn earns.
     */
    @Test
    public void aTurnOfTheReadingRingEarnsItsCoins() throws Exception {
        new SaveDefaultConfigTask().run(); // the start saved the server's read config
        int before = gold();
        List<ChapterInfo> chapters = ChapterDownloadTask.getAndSaveChapterInfoList("1001");
        ActivityController<BookReadingActivityNew> reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createIntentByBookIdAndChapter(ctx, "1001", false, chapters.get(0).getId(), -1)).setup().visible();
        ProgressCircleImageView ring = reader.get().findViewById(R.id.act_book_reading_time_record_progress);
        waitUntil(() -> pageText(reader.get()) != null && ring.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ring.getTotalTime()));
        reader.pause().stop().destroy();
        waitUntil(Ui::tasksDone);
        assertTrue("no coins for the reading time", gold() > before);
    }

    /** The welfare tab shows the user's coins, the seven sign-in days (the last a box cell) and its entries; the wallet and invite entries open their pages. */
    @Test
    public void welfareTabShowsItsDaysAndEntries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 2)).setup().get();
        View root = main.getWindow().getDecorView();
        TextView gold = main.findViewById(R.id.gold_coin_num);
        String coins = String.valueOf(gold());
        waitUntil(() -> shown(root, "第7天") && shown(root, "点击签到") && coins.contentEquals(gold.getText()));
        assertEquals(coins, gold.getText().toString());
        tap(findText(root, "我的钱包"));
        assertNotNull(Ui.waitForStarted(main, WebViewActivity.class));
        tap(findText(root, "邀请好友"));
        assertTrue(Ui.waitForStarted(main, WebViewActivity.class).getStringExtra("url").contains("friend"));
    }

    /** Today's sign-in from the welfare tab: its reward dialog shows the video bar and closes by its close image. */
    @Test
    public void welfareTabSignInShowsItsRewardDialog() throws Exception {
        Ui.registerAuthenticator(ctx); // signing in asks for the signed-in account
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 2)).setup().get();
        View root = main.getWindow().getDecorView();
        waitUntil(() -> shown(root, "点击签到"));
        tapText(root, "点击签到");
        waitUntil(() -> shownDialogWith(R.id.dialog_sign_success_close_iv) != null);
        Dialog reward = shownDialogWith(R.id.dialog_sign_success_close_iv);
        assertEquals("+10", ((TextView) reward.findViewById(R.id.dialog_sign_success_gold_tv)).getText().toString());
        assertTrue(shown(reward.getWindow().getDecorView(), "看视频领奖励"));
        tap(reward.findViewById(R.id.dialog_sign_success_close_iv));
        assertFalse(reward.isShowing());
    }

    /** The ad switch and positions as an earlier start saved them (AdvStateTask, LoadAdvConfigTask): the welfare tab builds its video proxies from them as it opens. */
    private static void adsSavedByAnEarlierStart() throws Exception {
        UserManager.saveAdvShowFlag(true);
        UserManager.saveAdConfig(ReaderApi.getInstance().getShowAdvertConfigs());
    }

    /** The dialog on screen that holds the view (progress dialogs come and go around it). */
    private static Dialog shownDialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        }
        return null;
    }

    private static boolean shown(View root, String text) {
        TextView view = findText(root, text);
        return view != null && view.isShown() && view.getWidth() > 0;
    }

    /** From the 我的 tab's VIP card: a product and UnionPay chosen, the order reaches the UnionPay plugin, which is not installed, and the app asks to install it. */
    @Test
    public void aVipOrderAnsweredUnpaidLeavesTheUserWithoutVip() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 4)).setup().visible().get();
        View open = main.findViewById(R.id.fg_usre_center_user_open_vip);
        waitUntil(open::isShown);
        tap(open);
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class, Ui.waitForStarted(main, OpenVipActivity.class)).setup().visible().get();
        TextView price = vip.findViewById(R.id.total_price);
        waitUntil(() -> "15.00".contentEquals(price.getText()));
        tap(findText(vip.findViewById(R.id.act_open_vip_grade_wrv), "年卡"));
        assertEquals("128.00", price.getText().toString());
        tap(vip.findViewById(R.id.act_open_vip_check_auto_r_layout_icon));
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "云闪付"));
        tap(vip.findViewById(R.id.bottom_bar_open_vip));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "完成购买需要安装银联支付控件，是否安装？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("完成购买需要安装银联支付控件，是否安装？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(UserManager.isVipUser());
    }

    /** The bind-phone task's coupon: taken once, a second tap is told it was taken. */
    @Test
    @Config(qualifiers = "h2000dp") // the list lays out only the rows in view
    public void theBindPhoneTaskRewardIsTakenOnce() throws Exception {
        TaskCenterActivityNew tasks = Robolectric.buildActivity(TaskCenterActivityNew.class).setup().get();
        ListView list = tasks.findViewById(R.id.act_tc_new_list);
        waitUntil(() -> findText(list, "绑定手机") != null);
        tapText(list, "绑定手机");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("领取成功,代金券+100", ShadowToast.getTextOfLatestToast());
        tapText(list, "绑定手机");
        assertEquals("领取过了", ShadowToast.getTextOfLatestToast());
    }

    /** Inviting friends opens the invitation share with its QR code; a QQ share through Umeng ends cancelled and pays nothing. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aCancelledInvitationShareIsNeitherReportedNorRewarded() throws Exception {
        int before = gold();
        TaskCenterActivityNew tasks = Robolectric.buildActivity(TaskCenterActivityNew.class).setup().get();
        ListView list = tasks.findViewById(R.id.act_tc_new_list);
        waitUntil(() -> findText(list, "邀请好友") != null);
        tapText(list, "邀请好友");
        waitUntil(() -> shadowOf(tasks).peekNextStartedActivity() != null);
        Intent intent = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TaskCenterInvitationShareActivity.class.getName(), intent.getComponent().getClassName());

        TaskCenterInvitationShareActivity share = Robolectric.buildActivity(TaskCenterInvitationShareActivity.class, intent).setup().get();
        ListView targets = share.findViewById(R.id.act_tc_share_list);
        ImageView qrCode = targets.findViewById(R.id.act_tc_share_qr_code_img);
        assertTrue(qrCode.isShown() && qrCode.getDrawable() instanceof BitmapDrawable); // the invite link's QR code
        ShadowToast.reset();
        tapText(targets, "QQ");
        shadowOf(Looper.getMainLooper()).idle(); // the share SDK answers cancelled
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(before, gold());
    }

    /** A user without an inviter sees the user centre's invite-code row; the inviter's code entered there binds them once, and the row goes. */
    @Test
    public void anInviteCodeIsEnteredOnceFromTheUserCentre() throws Exception {
        String inviterCode = user.getUserID(); // the stand-in takes a user's id as the code too
        Ui.registerAuthenticator(ctx); // binding a code asks for the signed-in account
        backend.signIn("13900000010");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 4)).setup().get();
        ListView list = main.findViewById(R.id.fg_user_center_list_view);
        waitUntil(() -> findText(list, "填写邀请码") != null);
        tapText(list, "填写邀请码");
        shadowOf(Looper.getMainLooper()).idle();
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) content.findViewById(R.id.dialog_input_invite_code_edt)).setText(inviterCode);
        tap(content.findViewById(R.id.dialog_receive_reward_btn));
        waitUntil(() -> findText(list, "填写邀请码") == null);
        assertNull(findText(list, "填写邀请码"));
        assertNull(new LoadUserCenterConfigTask(ctx, 0).call().getMentorInfo());
    }

    /** The free VIP trial (land 36) signs a WeChat renewal contract: with no WeChat on the device nothing is received. */
    @Test
    public void theFreeVipTrialWithoutWeChatGrantsNothing() throws Exception {
        DelayOpenVipActivity trial = Robolectric.buildActivity(DelayOpenVipActivity.class, DelayOpenVipActivity.createIntent(ctx, "WelfareAndVipTest")).setup().get();
        TextView receive = trial.findViewById(R.id.act_open_vip_recive_btn);
        waitUntil(receive::hasOnClickListeners);
        tap(receive);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserManager.isVipUser());
        assertEquals("0元领取", receive.getText().toString());
    }

    /**
     * A one-time task done from the welfare tab (关注抖音, its page answering done) pays, leaves the list, and is not listed when the
     * tab opens again; 玩小游戏, whose page the main screen starts, pays on its page's answer too and leaves the list.
     */
    @Test
    public void aFinishedOneTimeTaskLeavesTheWelfareList() throws Exception {
        Ui.registerAuthenticator(ctx); // the task asks for the signed-in account
        int before = gold();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 2)).setup().get();
        View root = main.getWindow().getDecorView();
        waitUntil(() -> shown(root, "关注抖音"));
        tap(((View) findText(root, "关注抖音").getParent()).findViewById(R.id.click_btn));
        Intent page = Ui.waitForStarted(main, WebViewActivity.class);
        assertNotNull(page);
        assertTrue(page.getStringExtra("url").contains("douyin"));
        shadowOf(main).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("load_status", true).putExtra("welfare_code", 6));
        waitUntil(() -> findText(root, "关注抖音") == null);
        assertNotNull(shownDialogWith(R.id.dialog_sign_success_close_iv));
        assertNull(findText(root, "关注抖音"));
        assertEquals(before + 10, gold());

        MainActivity again = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 2)).setup().get();
        View root2 = again.getWindow().getDecorView();
        waitUntil(() -> findText(root2, "玩小游戏") != null);
        assertNull(findText(root2, "关注抖音"));
        tap(((View) findText(root2, "玩小游戏").getParent()).findViewById(R.id.click_btn)); // the game page, not a video
        Intent game = Ui.waitForStarted(again, WebViewActivity.class);
        assertTrue(game.getStringExtra("url").contains("wangzhuantianxia"));
        shadowOf(again).receiveResult(game, Activity.RESULT_OK, new Intent().putExtra("load_status", true).putExtra("welfare_code", 7));
        waitUntil(() -> findText(root2, "玩小游戏") == null && Ui.tasksDone());
        assertNull(findText(root2, "玩小游戏"));
        assertEquals(before + 20, gold());
    }

    /** A past day's 免费补签 without a re-sign card costs nothing, cancelled or not: the tab offers the reward video, which the ad SDK leaves unfilled. */
    @Test
    public void aFreeReSignWithoutACardCostsNoGold() throws Exception {
        Ui.registerAuthenticator(ctx); // the card is asked for the signed-in account
        SignWeek.endingToday(backend.backend(), user.getUserID(), 0);
        adsSavedByAnEarlierStart();
        int before = gold();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 2)).setup().get();
        View root = main.getWindow().getDecorView();
        waitUntil(() -> shown(root, "免费补签") && Ui.tasksDone());
        tapText(main.findViewById(R.id.sign_day_1), "免费补签");
        waitUntil(() -> shownDialogWith(R.id.dialog_complement_sign_esc_tv) != null);
        Dialog offer = shownDialogWith(R.id.dialog_complement_sign_esc_tv);
        assertEquals("当前您没有补签卡 \n是否观看激励视频进行补签？", ((TextView) offer.findViewById(R.id.dialog_complement_sign_title_tv)).getText().toString());
        tap(offer.findViewById(R.id.dialog_complement_sign_esc_tv));
        assertEquals(before, gold());

        tapText(main.findViewById(R.id.sign_day_2), "免费补签");
        waitUntil(() -> shownDialogWith(R.id.dialog_complement_sign_ok_tv) != null);
        ShadowToast.reset();
        tap(shownDialogWith(R.id.dialog_complement_sign_ok_tv).findViewById(R.id.dialog_complement_sign_ok_tv));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("视频加载失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, gold());
    }

    /** On the week's seventh day, its six days signed, the box opens by its own tap once: it signs the day, and the cell and a new tab show 已开箱. */
    @Test
    public void theDaySevenBoxOpensOnce() throws Exception {
        Ui.registerAuthenticator(ctx);
        SignWeek.endingToday(backend.backend(), user.getUserID(), 6);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 2)).setup().get();
        View box = main.findViewById(R.id.sign_day_7).findViewById(R.id.rl_box_big);
        waitUntil(box::isShown);
        tap(box);
        waitUntil(() -> shownDialogWith(R.id.ll_reward_tip) != null && shownDialogWith(R.id.ll_reward_tip).findViewById(R.id.ll_reward_tip).isShown());
        Dialog reward = shownDialogWith(R.id.ll_reward_tip);
        assertEquals("恭喜您获得 30 金币及", ((TextView) reward.findViewById(R.id.tv_reward_gold)).getText().toString());
        tap(reward.findViewById(R.id.iv_dialog_close));
        View day7 = main.findViewById(R.id.sign_day_7);
        assertTrue(shown(day7, "已开箱"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 2)).setup().get();
        View day7Again = again.findViewById(R.id.sign_day_7);
        waitUntil(() -> shown(day7Again, "已开箱"));
        assertFalse(day7Again.findViewById(R.id.rl_box_big).isShown());
    }

    /** The welfare tab's watch-video task asks its reward-video proxy for a video; the ad SDK fills none and the tab says so. */
    @Test
    public void theWatchVideoTaskAsksForAVideo() throws Exception {
        Ui.registerAuthenticator(ctx);
        adsSavedByAnEarlierStart();
        new SaveDefaultConfigTask().run(); // the start saved the server's read config; the login screen's sign-in gives the day's videos from it
        UserManager.setVideoGold(UserManager.getGoldConfig().getVideoGoldNumber());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 2)).setup().get();
        View root = main.getWindow().getDecorView();
        waitUntil(() -> shown(root, "看视频") && Ui.tasksDone());
        ShadowToast.reset();
        tap(((View) findText(root, "看视频").getParent()).findViewById(R.id.click_btn));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("视频加载失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }
}
