/*
 * Runs the sign-in screen and hands its outcome back as an account-authenticator result. A forward
 * layout offers entry points that slide in either a phone panel or an account and password panel.
 * The phone panel sends a verification code and then logs in, binds, changes or resets, depending
 * on the mode. Platform icons first clear any cached platform authorization, then fetch the
 * platform profile and submit it to the server. Password, code and platform logins all end in
 * onLoginAuthenticated, which builds the account result and either finishes or first opens the
 * preference-choice screen. loginType, isChange and confirmCredentials come from the launching
 * intent in onCreate, before the views are built.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;
import analytics.LoginResponse;

import app.device.DeviceInfo;

import exception.ApplyException;

import share.SharePlatform;

import app.stat.PageKey;
import app.stat.PageStat;
import app.stat.StatAction;
import app.stat.StatRecord;

import com.pelverix.core.ThemeManager;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.DeviceCallback;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventHandler;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.google.inject.Key;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.GoldConfig;
import com.pelverix.model.GoldInfo;
import com.pelverix.model.User;
import com.pelverix.task.AccountBindTask;
import com.pelverix.task.AccountCheckTask;
import com.pelverix.task.BookQueryTask;
import com.pelverix.task.BindPhoneTask;
import com.pelverix.task.LinkTouchMovementMethod;
import com.pelverix.task.LoadUserTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.OtherPlatformLoginTask;
import com.pelverix.task.PhoneBindTask;
import com.pelverix.task.VerificationCodeTask;
import com.pelverix.task.init.InitUmengStatTask;
import com.pelverix.task.init.LoadPromotionBookTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.BookStats;
import com.pelverix.util.FileUtil;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.LinkSpan;
import com.pelverix.util.SpanTextHelper;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kit.DensityUtil;
import kit.GsonUtil;
import kit.Md5Util;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

import roboguice.util.RoboContext;

/**
 * Besides acting as an account authenticator, the class implements the app's event handler, device
 * callback, swipe-back and RoboGuice context interfaces. Events delivered through executeEvent and
 * executeMessage are ignored.
 */
public class LoginActivityNew extends AccountAuthenticatorActivity implements View.OnClickListener,
        View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener,
        EventHandler,
        DeviceCallback,
        SwipeBackActivityBase,
        RoboContext {

    private TextView errTipsView;
    private TextView countryCodeView;
    private EditText telEdit;
    private EditText verifyEdit;
    private TextView verifyButton;
    private TextView actionButton;
    private TextView mobileSwitchView;
    private TextView rewardView;
    private TextView protocolView;
    private CheckBox protocolCheck;

    /**
     * Mode taken from the login_type extra, defaulting to 1. In onClick, 0 binds a phone to the
     * signed-in user, 1 logs in with a phone code, and 2 checks a code before setting a new
     * password.
     */
    protected int loginType;

    private TextView otherLoginCancelView;

    /**
     * Only one countdown runs at a time: startResendCountdown cancels the previous timer before
     * starting a new one, and onDestroy cancels the last.
     */
    private ResendCodeTimer resendTimer;

    private SwipeBackActivityHelper mHelper;

    /**
     * Account name from the user_name extra; finishWithAccount and saveAccountAndFinish use it
     * together with password to build the authenticator result.
     */
    private String userName = null;
    private String password = null;


    /**
     * Phone number as last read and trimmed by validateTel. The code request, phone login, bind
     * and change calls all use this field rather than reading the edit box again, so validateTel
     * must run first.
     */
    private String tel = null;
    /**
     * Compared with the package name in finishWithAccount to decide whether an auth token goes
     * into the result.
     */
    private String authTokenType = null;
    /**
     * True when launched with is_change; the action button then replaces the bound number through
     * changeTel, whatever loginType is.
     */
    private boolean isChange = false;
    /**
     * Chooses between saveAccountAndFinish (true) and finishWithAccount (false) once a login
     * succeeds.
     */
    private boolean confirmCredentials = false;
    /**
     * Set in onCreate and registered for callbacks; sendEvent forwards through it, and onDestroy
     * unregisters it after a null check.
     */
    private volatile BaseApplication app = null;

    private volatile UMShareAPI shareApi = null;

    /**
     * The share API is created lazily, so no instance exists until a platform flow, an activity
     * result or saved state first needs it.
     */
    private UMShareAPI getShareApi() {
        if (shareApi == null) shareApi = UMShareAPI.get(this);
        return shareApi;
    }

    /**
     * Same as createIntent with result_ok false, so finish does not force RESULT_OK.
     */
    public static Intent createDefaultIntent(Context context) {
        return createIntent(context, false);
    }

    /**
     * Starts in phone-login mode (login_type 1). With result_ok true, finish reports RESULT_OK
     * however the screen closes.
     */
    public static Intent createIntent(Context context, boolean isResultOK) {
        Intent intent = new Intent(context, LoginActivityNew.class);
        intent.putExtra("login_type", 1);
        intent.putExtra("result_ok", isResultOK);
        return intent;
    }

    /**
     * With a null user the intent carries no action, so handleIntentLogin does nothing and the
     * plain login screen shows.
     */
    public static Intent createHistoryLoginIntent(Context context, User oldUser) {
        Intent intent = new Intent(context, LoginActivityNew.class);
        if (oldUser != null) {
            intent.setAction("ACTION_LOGIN_BY_HISTORY");
            Bundle oldUserBundle = new Bundle();
            oldUserBundle.putSerializable("old_user", oldUser);
            intent.putExtras(oldUserBundle);
        }
        return intent;
    }

    /**
     * A type of weixin, sina or qq starts that platform login right away; any other value goes
     * through loginByPlatform to the password-panel switch.
     */
    public static Intent createPlatformLoginIntent(Context context, String type) {
        Intent intent = new Intent(context, LoginActivityNew.class);
        intent.setAction("ACTION_LOGIN_BY_PLATFORM");
        intent.putExtra("plat", type);
        return intent;
    }


    private final String confirmCredentialsAction = "confirmCredentials";

    /**
     * Key passed to the promotion check in onCreate.
     */
    private final String tag = LoginActivityNew.class.getSimpleName();

    /**
     * Window flags are set before super.onCreate so they apply before any content is attached.
     * FLAG_SECURE is added whether or not immersive mode is on, which keeps the window out of
     * screenshots and non-secure displays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        if (window != null) {
            if (StatUtil.isImmersive()) {
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }

        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        super.onCreate(savedInstanceState);

        // The saved state reaches the share API only when the promotion check calls back. The call
        // is skipped if the activity is already finishing or destroyed by then.
        LoadPromotionBookTask.checkPromotion(tag, (what, param) -> {
            if (isDestroyed() || destroyed || isFinishing()) return;
            getShareApi().fetchAuthResultWithBundle(LoginActivityNew.this, savedInstanceState, getAuthListener());
        });

        setContentView(R.layout.act_login_new);

        // The mode flags must be read before initViews, which derives mobileOnlyMode and the
        // button texts from them.
        loginType = getIntent().getIntExtra("login_type", 1);
        isChange = getIntent().getBooleanExtra("is_change", false);
        rootView = findViewById(R.id.act_login_root_view);
        ThemeManager.getInstance().register(ThemeManager.keyOf(this), rootView);

        app = (BaseApplication) getApplication();
        app.registerTtListener(this);
        Intent intent = getIntent();
        userName = intent.getStringExtra("user_name");
        authTokenType = intent.getStringExtra("authtokenType");


        confirmCredentials = intent.getBooleanExtra("confirmCredentials", false);
        // initViews must come first: the popup setup wires its cancel view to this activity's
        // onClick, and handleIntentLogin writes into the edit boxes and clicks the mode switch,
        // all of which are set up in initViews.
        initViews();
        initOtherLoginPopup();
        handleIntentLogin();


        // Icon visibility is set only after initViews because that is where the icon fields are
        // assigned. QQ and SINA are INVISIBLE, so they keep their layout space.
        hwIcon.setVisibility(View.GONE);

        mobileIcon.setVisibility(View.VISIBLE);

        qqIcon.setVisibility(View.INVISIBLE);
        sinaIcon.setVisibility(View.INVISIBLE);

        // Logs a page-view record that carries the page history passed in through the intent.
        AdStatHelper.addToDB(buildEvent(StatAction.view, PageKey.page_self.name(), null)
                .addPageHistoryMap(SupperActivity.getPageHistoryMap(getIntent())));
        SupperActivity.testPrintPageHistory(this);

        // The swipe helper is created last. Until it exists, the findViewById override uses plain
        // lookups only, so the lookups in initViews do not depend on it.
        mHelper = new SwipeBackActivityHelper(this);

        mHelper.onActivityCreate();

        getSwipeBackLayout().setEdgeTrackingEnabled(
                SwipeBackLayout.EDGE_LEFT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatUtil.onResume(this);
        PageStat.onResume(this);
        BookStats.onResume(this);
    }

    /**
     * The keyboard is hidden on every pause; a failure from the keyboard helper is only printed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatUtil.onPause(this);
        PageStat.onPause(this, PageStat.get_act_sr());
        BookStats.onPause(this);

        try {
            KeyBoardManager.getInstance(this).hideSoftInputFromView(telEdit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the show-password box registers this listener. Checking it swaps the password field
     * between visible and masked text, then the whole entry is selected.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean ischeck) {
        if (pwdEdit == null) return;
        if (ischeck) {
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        pwdEdit.setSelection(0, pwdEdit.getText().length());
    }


    /**
     * Request code for NewPwdWritActivity, which verifyAndLogin and verifyAndSetPassword start
     * after a code check.
     */
    private final int REQ_SET_PWD = 0x03;

    /**
     * The share API sees every result first so that a platform authorization can complete. A
     * return from the set-password screen counts as a finished phone login whatever its result
     * code, unless a result is pending. Request code 1 is the preference-choice screen, and a
     * RESULT_OK from it closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getShareApi().onActivityResult(requestCode, resultCode, data);
        if (REQ_SET_PWD == requestCode && !resultPending.get()) {
            errTipsView.setText("");
            User user = UserManager.getCurrentUser();
            LoadUserTask.stat_tj(user, PageKey.login, SupperActivity.getParentPage(getIntent()), "完成登录", LoadUserTask.getLoginTypeText("手机号登录", user), SupperActivity.getPageHistoryMap(getIntent()));
            onLoginAuthenticated(user != null ? user.getTel() : "");
        }
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Entry layout with the mode switch and platform icons; it is hidden while the phone or
     * password panel slides over it.
     */
    private View forwardLayout;
    private TextView descView;
    private RelativeLayout barForward;
    private View backButton;

    /*     中间 小切换按钮    */
    private TextView switchModeView;
    /*      第3方登录      */
    private View othersView;
    /*    第3方登录直接切换按钮      */
    private ImageView qqIcon;
    private ImageView mobileIcon;
    private ImageView sinaIcon;
    private ImageView hwIcon;

    /**
     * Stays disabled until the agreement box is checked, as onProtocolChecked enables it.
     */
    private RelativeLayout wxBar;
    /*         密码登录 主布局      */
    private View passwordPanel;
    private View passwordBackButton;
    private View mobileBackButton;
    private LinearLayout mobileLayout;

    private EditText userEdit;
    private View userDivider;
    private EditText pwdEdit;
    private View pwdDivider;

    private TextView passwordSubmitView;
    private View forgetPwdView;
    private CheckBox showPwdBox;

    /**
     * True for loginType 0 or 2 or in change mode. The phone panel is then the whole screen, so
     * its back button finishes the activity instead of sliding the panel away.
     */
    private boolean mobileOnlyMode;


    /**
     * Binds views, sets texts per mode and registers listeners, then pads the bars in immersive
     * mode. Example: createIntent gives loginType 1 and isChange false, so mobileOnlyMode is
     * false, the forward layout stays visible and the action button gets its login text.
     */
    private void initViews() {

        forwardLayout = findViewById(R.id.act_login_forward_layout);
        descView = (TextView) findViewById(R.id.login_desc);
        barForward = (RelativeLayout) findViewById(R.id.act_login_bar_forward);
        // Each bar is expected to hold its back button as child 0 and a title TextView as child 1.
        backButton = barForward.getChildAt(0);

        RelativeLayout barMobile = (RelativeLayout) findViewById(R.id.act_login_bar_mobile);
        mobileBackButton = barMobile.getChildAt(0);
        mobileLayout = (LinearLayout) findViewById(R.id.act_login_by_mobile_layout);
        errTipsView = (TextView) findViewById(R.id.act_login_err_tips);
        countryCodeView = (TextView) findViewById(R.id.act_login_show_c_name_and_code);
        telEdit = (EditText) findViewById(R.id.act_login_edit_tel);
        verifyEdit = (EditText) findViewById(R.id.act_login_edit_verify);
        verifyButton = (TextView) findViewById(R.id.act_login_ob_verify_btn);
        actionButton = (TextView) findViewById(R.id.act_login_action_btn);
        // Both phone inputs clear the error line on every edit.
        telEdit.addTextChangedListener(clearErrWatcher);
        verifyEdit.addTextChangedListener(clearErrWatcher);
        mobileSwitchView = (TextView) barMobile.getChildAt(1);
        mobileBackButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);


        rewardView = (TextView) findViewById(R.id.act_login_reward_money_tv);
        // A failure while building the colored reward text is swallowed, which leaves the layout's
        // own text in place.
        try {
            SpannableStringBuilder spannableStringBuilder = SpanTextHelper.colorWords("登录后\n预计本月收益193.6元", new String[]{"193.6"}, 0xffff991b);
            rewardView.setText(spannableStringBuilder);
        } catch (Exception e) {

        }
        // Example: loginType 2 with isChange false gives true; loginType 1 with isChange false
        // gives false.
        mobileOnlyMode = loginType == 0 || isChange || loginType == 2;


        // Change mode takes precedence over loginType for the button and title texts.
        if (isChange) {
            findViewById(R.id.act_login_action_btn_right_rp).setVisibility(View.GONE);
            findViewById(R.id.act_login_action_btn_bottom_tip).setVisibility(View.GONE);
            actionButton.setText("更换");
            mobileSwitchView.setText("更换手机");
        } else {
            findViewById(R.id.act_login_action_btn_right_rp).setVisibility(View.GONE);
            findViewById(R.id.act_login_action_btn_bottom_tip).setVisibility(View.GONE);
            switch (loginType) {
                case 0:
                    actionButton.setText("绑定");
                    mobileSwitchView.setText("绑定手机");
                    break;
                case 2:
                    actionButton.setText("下一步");
                    mobileSwitchView.setText("忘记密码");
                    break;
                default:
                    actionButton.setText("登录");
                    mobileSwitchView.setText("手机号登录");
                    findViewById(R.id.act_login_action_btn_right_rp).setVisibility(View.GONE);
                    findViewById(R.id.act_login_action_btn_bottom_tip).setVisibility(View.GONE);
                    break;
            }
        }

        // In mobile-only mode the phone panel shows at once and the forward layout and reward tip
        // are removed.
        if (mobileOnlyMode) {
            forwardLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.act_login_reward_tip).setVisibility(View.GONE);
        } else {
            ((TextView) barForward.getChildAt(1)).setText("账号登录");
        }

        switchModeView = (TextView) findViewById(R.id.act_login_switch_mode);
        othersView = findViewById(R.id.act_login_others);
        qqIcon = (ImageView) findViewById(R.id.act_login_for_qq);
        mobileIcon = (ImageView) findViewById(R.id.act_login_for_mobile);
        sinaIcon = (ImageView) findViewById(R.id.act_login_for_sina);
        hwIcon = (ImageView) findViewById(R.id.act_login_for_hw);

        wxBar = (RelativeLayout) findViewById(R.id.act_login_for_wx);
        wxBar.setEnabled(false);

        switchModeView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        qqIcon.setOnClickListener(this);
        mobileIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);
        hwIcon.setOnClickListener(this);

        othersView.setOnClickListener(this);
        wxBar.setOnClickListener(this);

        // Giving the panel a click listener makes it clickable, so taps on its empty area are
        // consumed by it instead of reaching the forward layout underneath. onClick has no branch
        // for it.
        passwordPanel = findViewById(R.id.act_login_sx_layout);
        passwordPanel.setOnClickListener(this);
        RelativeLayout barPassword = (RelativeLayout) findViewById(R.id.act_login_bar_after);
        ((TextView) barPassword.getChildAt(1)).setText("账号密码登录");
        passwordBackButton = barPassword.getChildAt(0);

        userEdit = (EditText) findViewById(R.id.act_login_after_usr_edit);
        pwdEdit = (EditText) findViewById(R.id.act_login_after_pwd_edit);
        userDivider = findViewById(R.id.act_login_after_usr_divider);
        pwdDivider = findViewById(R.id.act_login_after_pwd_divider);

        passwordSubmitView = (TextView) findViewById(R.id.act_login_after_sx_submit);
        forgetPwdView = findViewById(R.id.act_login_after_forget_pwd);


        passwordBackButton.setOnClickListener(this);
        userEdit.setOnTouchListener(this);
        pwdEdit.setOnTouchListener(this);

        passwordSubmitView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);

        showPwdBox = (CheckBox) findViewById(R.id.act_login_after_is_show_pwd);
        if (showPwdBox != null) showPwdBox.setOnCheckedChangeListener(this);

        // Focuses the user name box and requests the keyboard at start, even while the password
        // panel is still hidden.
        focusInput(userDivider);

        // In immersive layouts the content draws under the status bar, so each bar grows by the
        // status-bar height and gets the same top padding.
        if (StatUtil.isImmersive()) {
            int statusPointerHeight = StatUtil.getStatusBarHeight(LoginActivityNew.this);
            applyStatusBarPadding(barForward, statusPointerHeight);
            applyStatusBarPadding(barMobile, statusPointerHeight);
            applyStatusBarPadding(barPassword, statusPointerHeight);
            SupperActivity.setBackClickRipple(backButton);
            SupperActivity.setBackClickRipple(passwordBackButton);
            SupperActivity.setBackClickRipple(mobileBackButton);
            getWindow().setStatusBarColor(StatUtil.getStatusBarColor());
        }
        protocolView = (TextView) findViewById(R.id.id_use_and_server_tv);
        protocolCheck = (CheckBox) findViewById(R.id.login_protocol_cb);
        // The whole container acts as the checkbox; see onProtocolContainerClick.
        findViewById(R.id.login_protocol_cb_container).setOnClickListener(this::onProtocolContainerClick);
        protocolCheck.setOnCheckedChangeListener(this::onProtocolChecked);
        initProtocolText();
    }

    /**
     * performClick toggles the box and fires onProtocolChecked, so a tap anywhere in the container
     * behaves like a tap on the box itself.
     */
    private void onProtocolContainerClick(View v) {
        protocolCheck.performClick();
    }

    /**
     * Checking the agreement enables the WEIXIN bar and hides the description, and unchecking
     * reverses both. The other entry points test the box state inside onClick instead.
     */
    private void onProtocolChecked(CompoundButton v, boolean isChecked) {
        wxBar.setEnabled(isChecked);
        descView.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
    }


    private void initProtocolText() {
        SpannableStringBuilder word = new SpannableStringBuilder();
        word.append("登录即代表您已阅读并同意");
        word.append("《用户协议》");
        word.append("及");
        word.append("《隐私协议》");
        word.append("的全部内容");
        int linkColor = Color.parseColor("#00c6ff");
        LinkSpan userAgreement = new LinkSpan(linkColor);
        userAgreement.setOnLinkClickListener(this::onUserAgreementClick);
        // The prefix is 12 characters, so the first bracketed title covers offsets 12 to 18,
        // exclusive. After the one-character joiner at 18, the second title covers 19 to 25.
        // Changing any appended text means recomputing these offsets.
        word.setSpan(userAgreement, 12, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        LinkSpan privacyClick = new LinkSpan(linkColor);
        privacyClick.setOnLinkClickListener(this::onPrivacyClick);
        word.setSpan(privacyClick, 19, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The custom movement method handles touches on the link spans, and the transparent
        // highlight keeps the text from flashing when a link is tapped.
        protocolView.setMovementMethod(LinkTouchMovementMethod.getInstance());
        protocolView.setHighlightColor(Color.TRANSPARENT);
        protocolView.setText(word);
    }


    private void onUserAgreementClick(View v) {
        GuideActivity.openUserAgreement(this);
    }

    private void onPrivacyClick(View v) {
        GuideActivity.openPrivacyAgreement(this);
    }


    /**
     * The view's parent must be a LinearLayout, and the bar needs a fixed pixel height. Example: a
     * height of 144 with a status bar of 72 becomes 216 with top padding 72, so the content area
     * stays 144.
     */
    private void applyStatusBarPadding(View view, int statusBarHeight) {

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();

        lp.height += statusBarHeight;

        view.setLayoutParams(lp);

        view.setPadding(0, statusBarHeight, 0, 0);
    }


    /**
     * Maps the plat extra to a platform. An unknown value clicks the mode switch, which opens the
     * password panel only if the agreement box is already checked.
     */
    private void loginByPlatform(String data) {
        if ("weixin".equals(data)) {
            deleteOauthAndLogin(SHARE_MEDIA.WEIXIN);

        } else if ("sina".equals(data)) {
            deleteOauthAndLogin(SHARE_MEDIA.SINA);

        } else if ("qq".equals(data)) {
            deleteOauthAndLogin(SHARE_MEDIA.QQ);

        } else {
            switchModeView.performClick();
        }
    }

    /**
     * Acts on the launch action: a platform action logs in with that platform, and a history
     * action resumes from the stored user.
     */
    private void handleIntentLogin() {
        String action = getIntent().getAction();

        if ("ACTION_LOGIN_BY_PLATFORM".equals(action)) {
            String platform = getIntent().getStringExtra("plat");
            loginByPlatform(platform);
        } else if ("ACTION_LOGIN_BY_HISTORY".equals(action)) {
            Bundle bundle = getIntent().getExtras();
            User oldUser = (User) bundle.getSerializable("old_user");
            if (oldUser != null && !StringUtil.isEmpty(oldUser.getUserID())) {
                String userID = oldUser.getUserID().trim();
                // The suffixes match those added by buildPlatformUserId, compared in lower case,
                // so a stored platform ID logs in again through the same platform. An ID ending in
                // db matches none of them and falls through to the phone or ID branches.
                if (StringUtil.toLowerCase(userID).endsWith("qq")) {
                    deleteOauthAndLogin(SHARE_MEDIA.QQ);
                } else if (StringUtil.toLowerCase(userID).endsWith("sina")) {
                    deleteOauthAndLogin(SHARE_MEDIA.SINA);
                } else if (StringUtil.toLowerCase(userID).endsWith("weixin")) {
                    deleteOauthAndLogin(SHARE_MEDIA.WEIXIN);
                } else if (StringUtil.isNotEmpty(oldUser.getTel())) {
                    try {
                        telEdit.setText(oldUser.getTel());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise the ID goes into the password panel's user box, and the switch
                    // click opens that panel if the agreement is checked.
                    userEdit.setText(userID);
                    switchModeView.performClick();
                }
            }
        }
    }


    /**
     * Events from this class use the class name as their source; each call builds a new target.
     */
    public static EventTarget createEventSource() {
        return new EventTarget(LoginActivityNew.class.getName());
    }

    private final EventTarget logSource = new EventTarget(getClass().getName());

    /**
     * Events without a source are stamped with this class before the application dispatches them.
     */
    @Override
    public void sendEvent(Event e) {
        if (e.getFrom() == null) e.setFrom(createEventSource());
        app.sendEvent(e);
    }

    @Override
    public void executeEvent(Event e) {
    }

    @Override
    public void executeMessage(Message msg) {
    }

    /**
     * When result_ok is set, RESULT_OK with no data is set just before closing. The keyboard is
     * hidden after super.finish, and a failure there is only printed.
     */
    @Override
    public void finish() {
        if (getIntent().getBooleanExtra("result_ok", false)) {
            setResult(RESULT_OK);
        }
        super.finish();
        try {
            KeyBoardManager.getInstance(this).hideSoftInputFromView(telEdit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binding needs a signed-in user; otherwise it only shows a toast. It relies on tel having
     * just been set by validateTel in onClick.
     */
    private void bindMobile(String verifyCode) {
        User m_user = UserManager.getCurrentUser();
        if (m_user == null) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        bindTel(verifyCode, tel);
    }

    /**
     * Only read in onActivityResult, where it blocks treating a return from the set-password
     * screen as a login.
     */
    private volatile AtomicBoolean resultPending = new AtomicBoolean(false);

    /**
     * Views are matched by identity against the fields set in initViews. The agreement check
     * guards the mode switch, the phone icon, QQ, SINA and the WEIXIN bar; the other branches do
     * not test it.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();

        } else if (view == countryCodeView) {
            // no action

        } else if (view == verifyButton) {
            if (mobileOnlyMode) {
                AdStatHelper.addToDB(buildEvent(StatAction.click, "获取验证码_button", null));
            }
            // A code is requested only for an 11-character number and with the network up;
            // validateTel has already written the reason for any failure into the error line.
            if (validateTel()) {
                if (NetworkUtil.isAvailable(this)) {
                    onVerifyCodeRequest(tel, "86");
                } else {
                    ToastUtil.show(this, "网络不可用，请检测");
                }


            }

        } else if (view == actionButton) {
            // The action button validates the number and needs a non-empty code before doing
            // anything for the current mode.
            if (!validateTel()) return;
            // 获取验证码输入
            String verifyCode = verifyEdit.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                errTipsView.setText("请输入验证码");
                return;
            }

            if (isChange) {

                User user = UserManager.getCurrentUser();
                if (user == null) {
                    errTipsView.setText("请先登录");
                    return;
                }
                String userTel = user.getTel();
                if (StringUtil.isNotEmpty(userTel)) {
                    // A number equal to the one already bound is rejected here, before any request
                    // is sent.
                    if (userTel.equals(tel)) {
                        errTipsView.setText("输入的号码与已绑定手机号相同");
                        return;
                    }
                }
                changeTel(user.getTel(), tel, verifyCode);
            } else {
                // A loginType outside 0 to 2 sends nothing, but the stats below are still
                // recorded.
                switch (loginType) {
                    case 0:
                        bindMobile(verifyCode);
                        break;
                    case 1:
                        verifyAndLogin(verifyCode);
                        break;
                    case 2:
                        verifyAndSetPassword(verifyCode);
                        break;
                }
                if (mobileOnlyMode) {
                    AdStatHelper.addToDB(buildEvent(StatAction.click, "登录_button", null));
                }
                StatUtil.recordEvent("Login_Mode", "手机号");
            }
        } else if (view == switchModeView) {
            
            if(protocolCheck.isChecked() == false){
                ToastUtil.show(this,"请同意并勾选相关协议");
                return;
            }
            
            AnimationUtil.hide(forwardLayout, null);
            setLoginButtonsEnabled(false);
            passwordPanel.setVisibility(View.VISIBLE);

            // The slide distance is the forward bar's width, read at click time.
            int width = barForward.getWidth();
            AnimationUtil.slideIn(passwordPanel, width, null);

            AdStatHelper.addToDB(buildEvent(StatAction.click, "账号密码登录_button", null));

        } else if (view == othersView) {
            // no action
        } else if (view == passwordBackButton) {
            hidePanel(passwordPanel);
        } else if (view == passwordSubmitView) {
            // Password login goes ahead only with the network up; empty fields are checked later
            // in loginWithPassword.
            if (NetworkUtil.isAvailable(this)) {
                loginWithPassword(userEdit.getText().toString(), pwdEdit.getText().toString());
                StatUtil.recordEvent("Login_Mode", "帐号密码");
            } else {
                ToastUtil.show(this, "网络不可用，请检测");
            }
        } else if (view == forgetPwdView) {
            startActivity(ForgetPasswordActivity.createIntent(this));
        } else if (view == otherLoginCancelView) {
            dismissOtherLoginPopup();
        } else if (view == qqIcon) {
            if(protocolCheck.isChecked() == false){
                ToastUtil.show(this,"请同意并勾选相关协议");
                return;
            }
            deleteOauthAndLogin(SHARE_MEDIA.QQ);
            AdStatHelper.addToDB(buildEvent(StatAction.click, "QQ登录_button", null));
            StatUtil.recordEvent("Login_Mode", "QQ");
        } else if (view == sinaIcon) {
            if(protocolCheck.isChecked() == false){
                ToastUtil.show(this,"请同意并勾选相关协议");
                return;
            }
            deleteOauthAndLogin(SHARE_MEDIA.SINA);
            AdStatHelper.addToDB(buildEvent(StatAction.click, "微博登录_button", null));
            StatUtil.recordEvent("Login_Mode", "新浪微博");
        } else if (view == wxBar) {
            if(protocolCheck.isChecked() == false){
                ToastUtil.show(this,"请同意并勾选相关协议");
                return;
            }
            loginByWeixin();
        } else if (view == hwIcon) {
            // The hw icon is hidden in onCreate; its click goes straight to loginByWeixin.
            loginByWeixin();
        } else if (view == mobileBackButton) {
            // In mobile-only mode the phone panel is the whole screen, so back closes the
            // activity.
            if (mobileOnlyMode) {
                finish();
            } else {
                hidePanel(mobileLayout);
            }
        } else if (view == mobileIcon) {
            if(protocolCheck.isChecked() == false){
                ToastUtil.show(this,"请同意并勾选相关协议");
                return;
            }
            // Same sequence as the mode switch, but it slides in the phone panel instead of the
            // password panel.
            AnimationUtil.hide(forwardLayout, null);
            setLoginButtonsEnabled(false);
            mobileLayout.setVisibility(View.VISIBLE);

            int width = barForward.getWidth();
            AnimationUtil.slideIn(mobileLayout, width, null);

            AdStatHelper.addToDB(buildEvent(StatAction.click, "手机登录_button", null));

        }
    }

    /**
     * Goes ahead only when the share SDK is ready and the WEIXIN client is installed; otherwise it
     * only shows a toast. Stats are recorded only when the login actually starts.
     */
    private void loginByWeixin() {
        Logger.i("LOGIN_TAG", "processLoginByWx()");
        if (!InitUmengStatTask.isUmengEnabled()) {
            ToastUtil.show(this, "SDK初始化中,请稍候...");
            return;
        }
        boolean wx = getShareApi().isInstall(this, SHARE_MEDIA.WEIXIN);
        if (wx) {
            deleteOauthAndLogin(SHARE_MEDIA.WEIXIN);
            AdStatHelper.addToDB(buildEvent(StatAction.click, "微信登录_button", null));
            StatUtil.recordEvent("Login_Mode", "微信");
        } else {
            ToastUtil.show(this, "请先安装微信");
        }
    }


    /**
     * Fades the forward layout back in and slides the given panel out. animatorListener hides the
     * panel and re-enables the entry buttons once the slide ends.
     */
    private void hidePanel(View v) {

        AnimationUtil.show(forwardLayout, null);


        int width = barForward.getWidth();
        AnimationUtil.slideOut(v, width, animatorListener);

        KeyBoardManager.getInstance(this).hideSoftInputFromView(userEdit);
    }

    /**
     * Each divider view stands for its edit box: it picks which box gets focus and the soft
     * keyboard.
     */
    private void focusInput(View view) {
        KeyBoardManager kbMgr = KeyBoardManager.getInstance(this);
        if (view == userDivider) {
            userEdit.requestFocus();
            kbMgr.showSoftInput(userEdit);
        } else if (view == pwdDivider) {
            pwdEdit.requestFocus();
            kbMgr.showSoftInput(pwdEdit);
        }
    }

    /**
     * Per-activity store of RoboGuice scoped objects, returned through getScopedObjectMap.
     */
    protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }

    /**
     * Returning true consumes the down event, so the EditText's own touch handling does not run
     * for it; focus and the keyboard are set through focusInput instead.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (view == userEdit) {
                focusInput(userDivider);
                return true;
            } else if (view == pwdEdit) {
                focusInput(pwdDivider);
                return true;
            }
        }
        return false;
    }

    /**
     * On the first back press, an open password panel closes first, then a phone panel that is not
     * full-screen, and a history launch finishes outright. Everything else falls to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (passwordPanel.getVisibility() == View.VISIBLE) {
                hidePanel(passwordPanel);
                return true;
            }
            if (mobileLayout.getVisibility() == View.VISIBLE && !mobileOnlyMode) {
                hidePanel(mobileLayout);
                return true;
            }
            if ("ACTION_LOGIN_BY_HISTORY".equals(getIntent().getAction())) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After a slide-out, hides whichever panel is still visible and re-enables the entry buttons.
     * In mobile-only mode the phone panel is left alone.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (passwordPanel.getVisibility() == View.VISIBLE) {
                passwordPanel.setVisibility(View.GONE);
                setLoginButtonsEnabled(true);
            }
            if (mobileLayout.getVisibility() == View.VISIBLE && !mobileOnlyMode) {
                mobileLayout.setVisibility(View.GONE);
                setLoginButtonsEnabled(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Clears the error line after any change to the phone or code box.
     */
    private TextWatcher clearErrWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            errTipsView.setText("");
        }
    };

    private View rootView;
    /**
     * Fixed country code that validateTel checks; the requests pass the literal 86 themselves.
     */
    private final String countryCode = "86";


    private PopupWindow otherLoginPopup = null;

    /**
     * Builds the third-party list popup. The WEIXIN entry appears only when FileUtil reports it
     * enabled, the header and cancel views are added as list header and footer, and the popup is
     * kept for dismissOtherLoginPopup.
     */
    private void initOtherLoginPopup() {
        String[] others;
        if (FileUtil.isWeixinEnabled()) {
            others = new String[]{"新浪微博", "微信", "QQ"};
        } else {
            others = new String[]{"新浪微博", "QQ"};
        }
        View customView = View.inflate(this, R.layout.layout_other_login_pop, null);
        ListView otherListView = (ListView) customView.findViewById(R.id.pop_other_login_list);
        TextView headerView = new TextView(this);
        styleOtherLoginItem(headerView, 18, Color.parseColor("#000000"));
        headerView.setText("第三方帐号登录");
        otherListView.addHeaderView(headerView);
        otherLoginCancelView = new TextView(this);
        styleOtherLoginItem(otherLoginCancelView, 14, Color.parseColor("#FF0000"));
        otherLoginCancelView.setText("取消");
        otherLoginCancelView.setOnClickListener(this);
        otherListView.addFooterView(otherLoginCancelView);

        ArrayAdapter<String> otherItemAdapter = new ArrayAdapter<String>(this, R.layout.item_other_login_list, others);
        otherListView.setAdapter(otherItemAdapter);
        // The header is also a list row: its text matches no platform, so type stays null and the
        // click only closes the popup. The cancel footer is handled through onClick instead.
        otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissOtherLoginPopup();


                String name = ((TextView) view).getText().toString().trim();
                SHARE_MEDIA type = null;
                if ("新浪微博".equals(name)) {
                    type = SHARE_MEDIA.SINA;
                } else if ("微信".equals(name)) {
                    type = SHARE_MEDIA.WEIXIN;
                } else if ("QQ".equals(name)) {
                    type = SHARE_MEDIA.QQ;
                }
                if (type == null) return;
                deleteOauthAndLogin(type);

            }
        });

        // The popup fills the screen and takes focus; the final true makes it focusable.
        otherLoginPopup = new PopupWindow(customView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);

        // A tap on the content outside the list rows closes the popup.
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOtherLoginPopup();
            }
        });
        otherLoginPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        otherLoginPopup.setAnimationStyle(R.style.PopupWindowAnimation_alpha);

    }

    /**
     * The size is applied in dip units, and every item gets 10dp of vertical padding.
     */
    private void styleOtherLoginItem(TextView view, int sp, int color) {
        int dp = DensityUtil.dip2px(this, 10.0F);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp, 0, dp);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
    }


    /**
     * Does nothing when the popup was never built, has been cleared in onDestroy, or is not
     * showing.
     */
    protected void dismissOtherLoginPopup() {
        if (otherLoginPopup != null && otherLoginPopup.isShowing()) {
            otherLoginPopup.dismiss();
        }
    }

    /**
     * Starts each platform login by deleting the stored authorization, so DeleteOauthListener then
     * requests fresh platform info and LoginAuthListener carries it on to the server login.
     */
    private void deleteOauthAndLogin(SHARE_MEDIA share_media) {
        if (!InitUmengStatTask.isUmengEnabled()) {
            ToastUtil.show(this, "SDK初始化中,请稍候...");
            return;
        }
        getShareApi().deleteOauth(this, share_media, new DeleteOauthListener());
    }

    /**
     * Adds a platform suffix so IDs from different platforms stay distinct, and handleIntentLogin
     * reads the same suffixes back. Example: uid 9ad from QQ becomes 9adQQ. Any other platform
     * keeps the raw ID.
     */
    private String buildPlatformUserId(SHARE_MEDIA media, String userID) {
        if (media == SHARE_MEDIA.DOUBAN) {
            return userID + "db";
        } else if (media == SHARE_MEDIA.SINA) {
            return userID + "sina";
        } else if (media == SHARE_MEDIA.QQ || SHARE_MEDIA.QZONE == media) {
            return userID + "QQ";
        } else if (media == SHARE_MEDIA.WEIXIN) {
            return userID + "weixin";
        }
        return userID;
    }

    /**
     * Derives the platform-login password from the suffixed ID. The replacements run in this order
     * after lowering case: 9 becomes 0, then a to d become 1 to 4. Example: 9adQQ turns into
     * 9adqq, then 0adqq, 01dqq and finally 014qq.
     */
    private String encodeUserId(String userId) {
        return userId
                .toLowerCase()
                .replaceAll("9", "0")
                .replaceAll("a", "1")
                .replaceAll("b", "2")
                .replaceAll("c", "3")
                .replaceAll("d", "4");
    }

    /**
     * Common endpoint of password, phone and platform logins; tel is only logged.
     */
    private void onLoginAuthenticated(String tel) {
        Logger.i("LOGIN_TAG", "onAuthenticationResult(),tel=" + tel);
        MobclickAgent.onEvent(getApplicationContext(), "login_in");
        onLoginSuccess2();

    }


    /**
     * Builds the account result for the mode, asks the main screen to refresh its ads and hides
     * the keyboard. It also stores the video gold from the gold config, or 10 when there is no
     * config.
     */
    private void onLoginSuccess2() {
        Logger.i("LOGIN_TAG", "onLoginSuccess()");
        getIntent().getStringExtra("where_are_you_from");
        if (!confirmCredentials) {
            finishWithAccount(userName, password);
        } else {
            saveAccountAndFinish(true);
        }
        
        MainActivity.triggerAdRefresh();
        try {
            KeyBoardManager.getInstance(this).hideSoftInputFromView(telEdit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        GoldConfig goldConfig = UserManager.getGoldConfig();

        UserManager.setVideoGold(goldConfig==null? 10: goldConfig.getVideoGoldNumber());
    }

    /**
     * Returns the account name with the package name as account type. The auth token is included
     * only when the requested token type equals the package name.
     */
    private void finishWithAccount(String userName, String accountPassword) {
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, userName);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getAppPackageName());
        if (getAppPackageName().equals(this.authTokenType)) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, accountPassword);
        }
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        // Until a preference has been chosen, the preference screen opens with request code 1 and
        // onActivityResult finishes this screen on its RESULT_OK; otherwise it finishes now.
        if (!UserManager.isPreferenceChosen()) {
            startActivityForResult(PreferenceChoiceActivity.getStartIntent(LoginActivityNew.this, new EventTarget(LoginActivityNew.class.getName())), 1);
        } else finish();
    }

    /**
     * Stores the password for the account named by userName under the package-name type. A failure
     * there is only printed, and the boolean result is still delivered.
     */
    private void saveAccountAndFinish(boolean result) {
        Account account = new Account(userName, getAppPackageName());
        try {
            SupperApplication.getAccountManager().setPassword(account, password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        if (!UserManager.isPreferenceChosen()) {
            startActivityForResult(PreferenceChoiceActivity.getStartIntent(LoginActivityNew.this, new EventTarget(LoginActivityNew.class.getName())), 1);
        } else finish();
    }

    public static String getAppPackageName() {
        return SupperApplication.getInstance().getPackageName();
    }


    private AlertDialog progressDialog = null;
    private boolean destroyed = false;

    /**
     * Reuses a dialog that is already showing, so nested calls do not stack dialogs. After
     * onDestroy it creates none and returns null.
     */
    private AlertDialog showProgress(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        } else {
            if (destroyed) {
                progressDialog = null;
                return null;
            }
            return progressDialog = BaseActivity.showProgressDialog(this, msg);
        }
    }

    /**
     * Clearing the field lets the next showProgress build a fresh dialog.
     */
    private void dismissProgress() {
        if (progressDialog == null) return;
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Empty name or password stops with a toast before the keyboard is hidden or any request is
     * made.
     */
    private void loginWithPassword(String userName, String password) {
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(this, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "请输入密码");
            return;
        }

        KeyBoardManager.getInstance(this).hideSoftInputFromAct(LoginActivityNew.this);


        final String acUser = userName;
        // The progress dialog opens in onPreExecute and closes in onFinally. A null user on
        // success is shown as an unknown user rather than being treated as an exception.
        LoginTask lt = new LoginTask(this, userName, password, "processLogin") {
            @Override
            protected void onPreExecute() throws Exception {
                showProgress("登录中...");
            }

            @Override
            protected void onSuccess(User user) throws Exception {
                super.onSuccess(user);
                if (user != null) {
                    StatUtil.recordFlag(SharePlatform.pwd.name(), true);
                    LoadUserTask.stat_tj(user, PageKey.login, SupperActivity.getParentPage(getIntent()), "完成登录", LoadUserTask.getLoginTypeText(acUser, user), SupperActivity.getPageHistoryMap(getIntent()));
                    onLoginAuthenticated(user.getTel());
                } else {
                    StatUtil.recordFlag(SharePlatform.pwd.name(), false);
                    ToastUtil.show(LoginActivityNew.this, "用户不存在，请重新登录");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                StatUtil.recordFlag(SharePlatform.pwd.name(), false);
                String tipMsg = "登录失败，" + e.getMessage();
                ToastUtil.show(LoginActivityNew.this, tipMsg);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                dismissProgress();
            }
        };

        lt.execute();
    }

    /**
     * Stores the trimmed number in tel as a side effect and writes the reason for any rejection
     * into the error line. Only the length is checked: 11 characters pass, 10 or 12 fail.
     */
    private boolean validateTel() {
        tel = telEdit.getText().toString().trim();
        if (StringUtil.isEmpty(countryCode)) {
            errTipsView.setText("国家区号未选择选择");
            return false;
        } else if (TextUtils.isEmpty(tel)) {
            errTipsView.setText("请输入手机号");
            return false;
        } else if (tel.length() != 11) {
            errTipsView.setText("手机号输入不合法");
            return false;
        } else {
            errTipsView.setText("");
            return true;
        }
    }

    /**
     * The button stays disabled until the resend countdown ends or the request throws.
     */
    private void onVerifyCodeRequest(String tel, String cCode) {

        verifyButton.setEnabled(false);

        requestVerifyCode(tel);

    }

    /**
     * The task's Boolean result decides between starting the countdown and showing a send failure.
     * The progress dialog opened in onPreExecute is closed in onFinally.
     */
    private void requestVerifyCode(String tel) {
        new AccountCheckTask(this, tel) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleCheckResult(((Boolean) o));
            }


            @Override
            protected void onPreExecute() throws Exception {
                showProgress("正在获取验证码");
            }


            protected void handleCheckResult(Boolean success) throws Exception {
                if (success) {
                    startResendCountdown();
                } else {
                    errTipsView.setText("验证码发送失败，稍后再试");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                verifyButton.setEnabled(true);
                errTipsView.setText(e.getMessage());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                dismissProgress();
            }


        }.execute();
    }

    /**
     * Releases the share API, marks the activity destroyed, unregisters from the application and
     * stops the countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().unregister(ThemeManager.keyOf(this));

        getShareApi().release();
        destroyed = true;
        if (app != null) {
            app.unRegisterTtListener(this);
        }
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        try {
            otherLoginPopup = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The rest runs only for this exact class, not for a ForgetPasswordActivity instance.
        if (getClass().getName().equals(ForgetPasswordActivity.class.getName())) {
            return;
        }

        // Once the first launch is done, closing this screen needs no follow-up.
        if (UserManager.isFirstLaunchDone()) {
            return;
        }

        // On a first launch, closing login either tells a live bookshelf that the new-install
        // login closed or opens the main screen on tab 1.
        if (MainActivity.isAlive()) {
            sendEvent(new Event(new EventTarget(BookShelfFragment.class.getName()), DeviceInfo.EVENT_NEW_INSTALL_LOGIN_CLOSED));
        } else {
            startActivity(MainActivity.getTabIntent(this, 1));
        }
    }

    /**
     * Toggles the forward layout's entry buttons together while a panel covers it.
     */
    private void setLoginButtonsEnabled(boolean enabled) {
        switchModeView.setEnabled(enabled);
        backButton.setEnabled(enabled);
        qqIcon.setEnabled(enabled);
        sinaIcon.setEnabled(enabled);
        mobileIcon.setEnabled(enabled);
        hwIcon.setEnabled(enabled);
    }

    /**
     * Second step of a platform login: once the old authorization is deleted, it requests platform
     * info with the shared login listener. Errors and cancels only close the progress dialog.
     */
    private class DeleteOauthListener implements UMAuthListener {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Logger.i("LOGIN_TAG", "DeleteAuthListener->onComplete()");
            UMShareAPI shareApi = getShareApi();
            shareApi.getPlatformInfo(LoginActivityNew.this, share_media, getAuthListener());
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            dismissProgress();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            dismissProgress();
        }
    }

    /**
     * Sends the suffixed platform ID, the nickname, the icon URL, the derived password and any
     * union ID to the server. A non-null user is recorded and handed to onLoginAuthenticated.
     */
    private void loginWithThirdParty(String userName, String platLoginParam1, String platLoginParam2, String password, SHARE_MEDIA share_media, String weixinUnionId) {
        showProgress("");
        Logger.i("LOGIN_TAG", "handLogin3()");
        new OtherPlatformLoginTask(this, userName, platLoginParam1, platLoginParam2, password, share_media, weixinUnionId) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                showLoginResult((User) o);
            }


            @Override
            protected void showLoginResult(User user) throws Exception {
                super.showLoginResult(user);
                Logger.i("LOGIN_TAG", "handLogin3()->onSuccess()");
                if (user != null) {
                    setResult(RESULT_OK);
                    LoadUserTask.stat_tj(user, PageKey.login, SupperActivity.getParentPage(getIntent()), "完成登录", LoadUserTask.getLoginTypeText(userName, user), SupperActivity.getPageHistoryMap(getIntent()));
                    onLoginAuthenticated(user.getTel());
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                dismissProgress();
            }
        }.execute();

    }


    /**
     * The share API adds its own state so a platform login in progress can be picked up again in
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        getShareApi().onSaveInstanceState(outState);
    }

    private UMAuthListener authListener = null;

    /**
     * One listener instance serves both the restored auth result in onCreate and the platform-info
     * request.
     */
    private UMAuthListener getAuthListener() {
        if (authListener == null)
            authListener = new LoginAuthListener();
        return authListener;
    }


    /**
     * Verifies the code as a phone login. Result type 3, or a newly registered account, goes to
     * password setup in Register mode; type 1 logs in; every other type shows a distinct error
     * tag.
     */
    private void verifyAndLogin(final String verifyCode) {
        KeyBoardManager.getInstance(this).hideSoftInputFromAct(LoginActivityNew.this);
        new PhoneBindTask(this, "86", tel, verifyCode, loginType) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResponse((LoginResponse) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress("正在验证...");
            }

            protected void handleResponse(LoginResponse loginResponse) throws Exception {
                // Calling super.onSuccess here keeps the task's own success handling, because
                // onSuccess is overridden to come here.
                super.onSuccess(loginResponse);
                dismissProgress();
                int rt = loginResponse.getResultType();
                if (rt == 3 || loginResponse.isNewReg()) {
                    startActivityForResult(NewPwdWritActivity.createIntent(SupperApplication.getInstance(), AccountBindTask.BindMode.Register, tel, verifyCode), REQ_SET_PWD);
                } else if (rt == 1) {
                    errTipsView.setText("");
                    User user = loginResponse.getUser().toUser();
                    LoadUserTask.stat_tj(user, PageKey.login, SupperActivity.getParentPage(getIntent()), "完成登录", LoadUserTask.getLoginTypeText("手机号登录", user), SupperActivity.getPageHistoryMap(getIntent()));
                    onLoginAuthenticated(user.getTel());
                } else if (rt == 2) {
                    errTipsView.setText("验证失败，请重新验证[02]");
                } else if (rt == 4) {
                    errTipsView.setText("验证失败，请重新验证[04]");
                } else {
                    errTipsView.setText("验证失败，请重新验证[05]");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                dismissProgress();
                String ioMsg = "服务器出错，请重新提交";
                // Only an ApplyException's message reaches the user; any other failure shows a
                // generic server error.
                if (e instanceof ApplyException) {
                    ioMsg = e.getMessage();
                }
                errTipsView.setText(ioMsg);
            }


        }.execute();
    }

    /**
     * Checks the code before a password reset. Code 1 opens password setup in Set mode with
     * REQ_SET_PWD and then finishes this screen; codes 2 to 4 and any other value each show their
     * own error tag.
     */
    private void verifyAndSetPassword(final String verifyCode) {
        KeyBoardManager.getInstance(this).hideSoftInputFromAct(LoginActivityNew.this);
        new VerificationCodeTask(this, "86", tel, verifyCode) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleCode((Integer) o);
            }


            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress("正在验证...");
            }

            protected void handleCode(Integer code) throws Exception {
                super.onSuccess(code);
                dismissProgress();
                if (code == 1) {
                    errTipsView.setText("");

                    startActivityForResult(NewPwdWritActivity.createIntent(SupperApplication.getInstance(), AccountBindTask.BindMode.Set, tel, verifyCode), REQ_SET_PWD);
                    finish();
                } else if (code == 2) {
                    errTipsView.setText("验证失败，请重新验证[002]");
                } else if (code == 3) {
                    errTipsView.setText("验证失败，请重新验证[003]");
                } else if (code == 4) {
                    errTipsView.setText("验证失败，请重新验证[004]");
                } else {
                    errTipsView.setText("验证失败，请重新验证[005]");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                dismissProgress();
                errTipsView.setText("验证码输入有误，请重新提交");
            }


        }.execute();
    }

    /**
     * Binds bind_tel to the signed-in user with the given code; the progress dialog is closed in
     * onFinally.
     */
    private void bindTel(String sms_code, String bind_tel) {
        BindPhoneTask bt = new BindPhoneTask(this, sms_code, bind_tel) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleGoldInfo((GoldInfo) o);
            }


            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress("绑定中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                dismissProgress();
            }

            protected void handleGoldInfo(GoldInfo goldInfo) throws Exception {
                super.onSuccess(goldInfo);
                // Only a non-null result with non-zero gold sends the user event and the
                // phone-bound broadcast and closes the screen. Otherwise the screen stays open
                // with no message.
                if (goldInfo != null && goldInfo.getGold() != 0) {
                    User m_user = UserManager.getCurrentUser();
                    if (m_user != null) {
                        String userId = m_user.getUserID();
                        String userHash = Md5Util.toMd5_2(userId);
                        MainActivity.sendUserEvent(BaseApplication.getDefaultMessageSender(), LoginActivityNew.createEventSource(), getCode(), userHash);
                    }
                    Event event = new Event(LoginActivityNew.createEventSource(), EventTarget.any);
                    event.setWhat(DeviceInfo.EVENT_PHONE_BOUND_NEW_TEL);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("bindTel", getCode());
                    event.setExtra(hashMap);
                    sendEvent(event);
                    finish();
                }
            }
        };
        bt.execute();
    }

    /**
     * Every record is tagged with the login page and the intent's parent page; action params are
     * stored as JSON only when given.
     */
    private StatRecord buildEvent(StatAction action, String target, Object actionParams) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setAction(action.name());
        statRecord.setTarget(target);
        statRecord.setParentPage(SupperActivity.getParentPage(getIntent()));
        if (actionParams != null) {
            statRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        statRecord.setPage(PageKey.login.name());
        return statRecord;
    }

    // lets other classes of this package build stat records of this page
    static StatRecord buildStatRecord(LoginActivityNew activity, StatAction action, String target, Object actionParams) {
        return activity.buildEvent(action, target, actionParams);
    }

    /**
     * Example: 60000 ms in 1000 ms steps shows about 60 ticks before onFinish. The progress dialog
     * is closed in finally even if the timer fails to start.
     */
    private void startResendCountdown() {
        ToastUtil.show(this, "验证码已发送成功,请注意查收");

        verifyEdit.requestFocus();
        try {
            if (resendTimer != null) {
                resendTimer.cancel();
            }
            resendTimer = new ResendCodeTimer(60000, 1000, verifyButton);
            resendTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dismissProgress();
        }
    }

    /**
     * Final step of a platform login: it turns the platform profile into the server login call.
     * Errors other than status 2 show a toast, and errors and cancels close a platform-launched
     * screen.
     */
    private class LoginAuthListener implements UMAuthListener {
        @Override
        public void onStart(SHARE_MEDIA media) {
            showProgress("");
        }

        @Override
        public void onError(SHARE_MEDIA media, int status, Throwable throwable) {
            dismissProgress();
            if (status != 2) {
                ToastUtil.show(getApplicationContext(), "登录失败,status=" + status);
            }
            finishIfPlatformLogin();
        }

        @Override
        public void onComplete(SHARE_MEDIA media, int status, Map<String, String> info) {
            Logger.i("LOGIN_TAG", "UA->onComplete()");
            if (info == null || info.size() == 0) {
                ToastUtil.show(getApplicationContext(), "获取平台信息失败,info is null");
                dismissProgress();
            } else {
                String rawUid = info.get("uid");
                String weixinUnionId = null;
                // For WEIXIN and WEIXIN_CIRCLE the openid becomes the user ID, and the union ID
                // comes from uid, or unionid when uid is empty.
                if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    rawUid = info.get("openid");
                    weixinUnionId = info.get("uid");
                    if (StringUtil.isEmpty(weixinUnionId)) {
                        weixinUnionId = info.get("unionid");
                    }
                }
                if (StringUtil.isEmpty(rawUid)) {
                    ToastUtil.show(getApplicationContext(), "获取平台信息失败,uid为空,");
                    dismissProgress();
                    return;
                }
                // Example: uid abc from SINA gives user name abcsina and password 123sin1 after
                // encodeUserId.
                String userName = buildPlatformUserId(media, rawUid);
                String password = encodeUserId(userName);
                String nickName = info.get("name");
                String iconUrl = info.get("iconurl");
                loginWithThirdParty(userName, nickName, iconUrl, password, media, weixinUnionId);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA media, int status) {
            dismissProgress();
            finishIfPlatformLogin();
        }
    }

    /**
     * Only screens opened with the platform action close when the platform step fails or is
     * cancelled; others stay open for another try.
     */
    private void finishIfPlatformLogin() {
        if ("ACTION_LOGIN_BY_PLATFORM".equalsIgnoreCase(getIntent().getAction())) {
            finish();
        }
    }

    /**
     * Static so the timer holds the button rather than the activity.
     */
    static class ResendCodeTimer extends CountDownTimer {

        private TextView button;

        public ResendCodeTimer(long millisInFuture, long countDownInterval, TextView button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onFinish() {
            button.setText("重新获取");
            button.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds come from integer division: 59400 ms left shows 59.
            button.setText(SpanTextHelper.colorWord("重新获取" + millisUntilFinished / 1000 + "S", "重新获取", 0x80ffffff));
        }

    }


    /**
     * Despite its type, the task is given the old number, the new number and the code; success
     * needs a user in the response and result type 1.
     */
    private void changeTel(String old_tel, String new_tel, String sms_code) {
        BookQueryTask accountCheckTask = new BookQueryTask(this, old_tel, new_tel, sms_code) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResponse((LoginResponse) o);
            }


            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress("更改中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                dismissProgress();
            }

            protected void handleResponse(LoginResponse response) throws Exception {
                super.onSuccess(response);
                if (response != null) {
                    // The local user only takes the new number after the server confirms it, and
                    // the saved copy is updated before the screen closes.
                    if (response.getUser() != null && response.getResultType() == 1) {
                        ToastUtil.show(getContext(), "更改手机号成功!");
                        MainActivity.sendAutoLoginEvent(BaseApplication.getDefaultMessageSender(), createEventSource());
                        User user = UserManager.getCurrentUser();
                        if (user != null) {
                            user.setTel(response.getUser().getTel());
                            UserManager.saveUser(user, "UserChangeTelTask");
                        }
                        finish();
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                String errMsg = "更改失败，" + e.getMessage();
                errTipsView.setText(errMsg);
            }


        };
        accountCheckTask.execute();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mHelper must already exist; onCreate creates it.
        mHelper.onPostCreate();
    }

    /**
     * Views not found in the activity's own layout are looked up through the swipe helper, once
     * that helper exists.
     */
    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        if (view == null && mHelper != null) {
            return mHelper.findViewById(id);
        }
        return view;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * The window is made translucent first so whatever lies beneath shows while the page slides
     * away.
     */
    @Override
    public void scrollToFinishActivity() {
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

}
