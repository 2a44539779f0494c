/*
 * Builds the sign-in views in code and keeps them in step with the server's sign details. create
 * starts the first load; each load stores the SignInfo, rebuilds the day row and the list of
 * repairable days, then tells the listener. Button presses go through fire and reach the host as
 * WelfareEvents, and the host answers by calling sign() or repair(). A successful sign or repair
 * hides the panels, reports the reward, then loads the prize and the week again. The manager never
 * adds its panels to a layout, so the host must place their views.
 */
package welfare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BuyInfo;
import com.pelverix.model.PrizeInfo;
import com.pelverix.model.SignInfo;
import com.pelverix.model.SignRecord;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import app.api.AppConfigLoader;
import app.api.ReaderApi;
import app.stat.StatAction;
import app.stat.ApiResult;
import app.stat.StatRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily sign-in block of the welfare pages (legacy api/User/FindSignDetails, Sign, RepairSign,
 * FindSignLuckyDetail): a header panel with the week's days and the sign, repair and draw buttons,
 * a panel to pick a missed day to repair and a dimming overlay behind the panels. The host screen
 * gets the panels' requests as events and the results through its listener.
 */
public class WelfareManager {

    public enum PageType {
        WELFARE_CENTER, SIGN_DETAIL
    }

    private final Activity activity;
    private PageType pageType = PageType.WELFARE_CENTER;
    private WelfareListener listener;
    private final Panel headerPanel;
    private final Panel overlayPanel;
    private final Panel repairPanel;
    private final LinearLayout daysLayout;
    private final TextView statusText;
    private final Button signButton;
    private SignInfo signInfo;
    /**
     * Sign date of the repair button pressed last. repair() sends it, so that button must have
     * been pressed before the host calls repair().
     */
    private String repairDate;

    /** A view the manager shows, with the layout that holds its content. */
    public static class Panel {
        private final ViewGroup view;
        private final ViewGroup content;

        Panel(ViewGroup view, ViewGroup content) {
            this.view = view;
            this.content = content;
        }

        public View getView() {
            return view;
        }

        public ViewGroup getContentLayout() {
            return content;
        }

        /**
         * Counts as shown only while attached to a parent and VISIBLE.
         */
        public boolean isShowing() {
            return view.getParent() != null && view.getVisibility() == View.VISIBLE;
        }

        /**
         * This detaches the view rather than changing its visibility, so showOverlay alone will
         * not bring back a hidden panel; the host has to add the view again.
         */
        void hide() {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    public static WelfareManager create(Activity activity) {
        WelfareManager manager = new WelfareManager(activity);
        // The first load passes false, like onResume and onActivityResult; retry and the reload
        // after a reward pass true.
        manager.loadSignInfo(false);
        return manager;
    }

    private WelfareManager(Activity activity) {
        this.activity = activity;
        LinearLayout header = vertical();
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); // the page's width
        statusText = new TextView(activity);
        header.addView(statusText);
        daysLayout = new LinearLayout(activity);
        header.addView(daysLayout);
        LinearLayout buttons = new LinearLayout(activity);
        signButton = button(buttons, "签到", WelfareEvent.EVENT_SIGNING);
        button(buttons, "补签", WelfareEvent.EVENT_OPEN_REPAIR);
        button(buttons, "抽奖", WelfareEvent.EVENT_DRAWER);
        header.addView(buttons);
        // The header is its own content layout, as are the other two panels.
        headerPanel = new Panel(header, header);

        FrameLayout overlay = new FrameLayout(activity);
        // Half-transparent black dims what lies behind; a tap anywhere on it closes both the
        // overlay and the repair panel.
        overlay.setBackgroundColor(0x80000000);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setOnClickListener(v -> hidePanels());
        overlayPanel = new Panel(overlay, overlay);

        LinearLayout repair = vertical();
        repair.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // FrameLayout params with bottom gravity take effect only when the host puts the panel
        // inside a FrameLayout.
        repair.setLayoutParams(lp);
        repairPanel = new Panel(repair, repair);
    }

    private LinearLayout vertical() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private Button button(LinearLayout row, String text, final WelfareEvent event) {
        Button b = new Button(activity);
        b.setText(text);
        b.setOnClickListener(v -> fire(event));
        row.addView(b);
        return b;
    }

    private void fire(WelfareEvent event) {
        User user = UserManager.getCurrentUser();
        // Only EVENT_SIGNING and EVENT_OPEN_REPAIR become EVENT_JUMP_LOGIN when nobody, or only a
        // temporary user, is logged in. The draw and a repair-day press pass through unchanged.
        if (event != WelfareEvent.EVENT_DRAWER && (user == null || user.isTempUser())
                && (event == WelfareEvent.EVENT_SIGNING || event == WelfareEvent.EVENT_OPEN_REPAIR)) {
            event = WelfareEvent.EVENT_JUMP_LOGIN;
        }
        if (listener != null) listener.onEvent(event);
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public void setListener(WelfareListener listener) {
        this.listener = listener;
    }

    public Panel getHeaderPanel() {
        return headerPanel;
    }

    public Panel getOverlayPanel() {
        return overlayPanel;
    }

    public Panel getRepairPanel() {
        return repairPanel;
    }

    public void showOverlay() {
        overlayPanel.getView().setVisibility(View.VISIBLE);
        // Lifts the repair panel above its siblings, so that when it shares a parent with the
        // overlay the dimming does not cover it.
        repairPanel.getView().bringToFront();
    }

    public void hidePanels() {
        overlayPanel.hide();
        repairPanel.hide();
    }

    /** The lucky-draw page of the sign-in. */
    public String getDrawUrl() {
        return AppConfigLoader.getUrlInfo().getWeekendLucky();
    }

    public void onResume() {
        loadSignInfo(false);
    }

    public void retry() {
        loadSignInfo(true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the draw, recharge, VIP or login pages the week is loaded again.
        loadSignInfo(false);
    }

    private String userId() {
        User user = UserManager.getCurrentUser();
        // When no user is logged in the id is empty, so the requests are still sent, never with
        // null.
        return user == null ? "" : user.getUserID();
    }

    /**
     * amount goes unchanged to onSignInfoLoaded. The week is stored and bound only on success; a
     * failure leaves the old week on screen.
     */
    public void loadSignInfo(final boolean amount) {
        new BaseRoboAsyncTask<SignInfo>(activity) {
            @Override
            protected SignInfo run() throws Exception {
                ApiResult result = new ReaderApi().getSignDetails(userId());
                return (SignInfo) result.getReturnJSON();
            }

            @Override
            protected void onSuccess(SignInfo info) throws Exception {
                signInfo = info;
                bindWeek();
                if (listener != null) listener.onSignInfoLoaded(info, amount);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (listener != null) listener.onError(WelfareErrorType.LOAD_INFO, e);
            }
        }.execute();
    }

    private void bindWeek() {
        daysLayout.removeAllViews();
        // Both lists are cleared first so each load rebuilds them instead of appending. With no
        // details the method stops here, and the sign button and status text keep their old state.
        repairPanel.getContentLayout().removeAllViews();
        if (signInfo == null || signInfo.getSignDetails() == null) return;
        boolean signedToday = false;
        // Today's date in the default time zone. A day matches by prefix, so a sign date with a
        // time after the date still counts as today.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        for (final SignRecord day : signInfo.getSignDetails()) {
            TextView t = new TextView(activity);
            String date = day.getSignDate() == null ? "" : day.getSignDate();
            // A day counts as signed when it earned any gold.
            boolean signed = day.getGoldNum() > 0;
            // Shows the last five characters, which for yyyy-MM-dd is MM-dd; shorter strings are
            // shown whole.
            t.setText(date.length() > 5 ? date.substring(date.length() - 5) : date);
            t.setTextColor(signed ? 0xffff991b : 0xff888888);
            t.setPadding(0, 8, 0, 8);
            t.setGravity(Gravity.CENTER);
            daysLayout.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); // the seven share the row
            if (signed && date.startsWith(today)) signedToday = true;
            // Only past days that are not signed get a repair button; today is left to the sign
            // button, and future days are skipped.
            if (!signed && !day.isFuture() && !date.startsWith(today)) {
                Button repair = new Button(activity);
                repair.setText("补签 " + date);
                repair.setOnClickListener(v -> {
                    // Each button captures its own day and stores that date before sending
                    // EVENT_REPAIR.
                    repairDate = day.getSignDate();
                    fire(WelfareEvent.EVENT_REPAIR);
                });
                repairPanel.getContentLayout().addView(repair);
            }
        }
        // Once today is signed the button is disabled, so it cannot send a second sign for the
        // day.
        signButton.setText(signedToday ? "已签到" : "签到");
        signButton.setEnabled(!signedToday);
        // Shows the prize name when the server sends one, otherwise the default heading.
        statusText.setText(signInfo.getPrizeName() == null ? "每日签到" : "奖品：" + signInfo.getPrizeName());
    }

    public void sign() {
        rewardCall(WelfareErrorType.SIGN, null);
    }

    public void repair() {
        // If no repair day was pressed, repairDate is null and rewardCall takes the sign branch,
        // while any error is still reported as REPAIR.
        rewardCall(WelfareErrorType.REPAIR, repairDate);
    }

    private void rewardCall(final WelfareErrorType type, final String date) {
        new BaseRoboAsyncTask<BuyInfo>(activity) {
            @Override
            protected BuyInfo run() throws Exception {
                ReaderApi api = new ReaderApi();
                // A null date means a plain sign. Otherwise the chosen day is repaired, and the
                // user's VIP status is sent with it.
                return date == null ? api.sign(userId()) : api.repairSign(userId(), date, UserManager.isVipUser());
            }

            @Override
            protected int getRetryCount() {
                // Asks for no retries, so a failed sign or repair goes straight to onException
                // instead of being sent again.
                return 0;
            }

            @Override
            protected void onSuccess(BuyInfo info) throws Exception {
                // The panels close first; then come the reward, the prize and a fresh load of the
                // week, which passes true.
                hidePanels();
                if (listener != null) listener.onRewardReceived(info);
                loadPrize();
                loadSignInfo(true);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A failure closes the panels too and tells the listener which call failed, using
                // the type given to rewardCall.
                hidePanels();
                if (listener != null) listener.onError(type, e);
            }
        }.execute();
    }

    /**
     * There is no onException here, so a failed prize load reaches only the base handling and
     * never the listener.
     */
    private void loadPrize() {
        new BaseRoboAsyncTask<PrizeInfo>(activity) {
            @Override
            protected PrizeInfo run() throws Exception {
                return new ReaderApi().getSignLuckyDetail(userId());
            }

            @Override
            protected void onSuccess(PrizeInfo prize) throws Exception {
                if (listener != null) listener.onPrizeLoaded(prize);
            }
        }.execute();
    }

    public StatRecord buildStatRecord(StatAction action, String target, String parentPage) {
        StatRecord r = StatRecord.getNewInstance();
        // Every record built here belongs to the sign-in page; only the action, target and parent
        // page change.
        r.setPage(app.stat.PageKey.qian_dao.name());
        r.setParentPage(parentPage);
        r.setAction(action.name());
        r.setTarget(target);
        return r;
    }
}
