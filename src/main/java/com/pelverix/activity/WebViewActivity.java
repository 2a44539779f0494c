/*
 * Shows a web page in a WebView that can hold a stack of popup WebViews. The load URL is built
 * from intent extras plus user and device query parameters, and each navigation goes through
 * UrlHandler objects, payment-scheme checks and external intents. initWebView sets up the main
 * view and calls loadPage, either at once or after a CheckLoginTask succeeds; loadPage loads the
 * URL and only then fills urlHandlers, which shouldOverrideUrlLoading reads. Requests the page
 * leaves waiting are tracked in the static JsBridge.mType and answered through
 * JsBridge.onJsCallback from onResume, executeEvent and the auto-renewal check, aimed at the
 * topmost popup or the main view. Back handling, sharing and the title all work from the same
 * popupWebViews list, and a static closeable flag lets a page block back and close.
 */
package com.pelverix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.ImageBase64Task;
import com.pelverix.task.IsSubscribeByWeiXinRechargeTask;
import com.pelverix.util.CameraIntentHelper;
import com.pelverix.util.CustomClickableSpan;
import com.pelverix.util.StatUtil;
import com.pelverix.util.StoragePathUtil;
import com.pelverix.util.UriPathResolver;
import com.pelverix.util.UserManager;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.RecordTouchWebView;
import com.pelverix.wxapi.AutoRenewalByWeiXinTask;
import com.pelverix.wxapi.WxAutoRenewalWebViewActivity;
import com.umeng.socialize.UMShareAPI;

import analytics.StatEvent;
import app.device.DeviceInfo;
import app.download2.ApkUrlHandler;
import app.download2.DownloadBookUrlHandler;
import app.download2.ExitUrlHandler;
import app.download2.H5JsBridge;
import app.download2.JsBridge;
import app.download2.LoginUrlHandler;
import app.download2.OpenBookUrlHandler;
import app.download2.PartnerBookUrlHandler;
import app.download2.RechargeUrlHandler;
import app.download2.SearchBookUrlHandler;
import app.download2.SeriesBookUrlHandler;
import app.download2.ShareUrlHandler;
import app.download2.UrlHandler;
import app.download2.VipUrlHandler;
import app.download2.WechatUrlHandler;

import dialog.ConfirmDismissListener;
import network.NetworkState;
import download.CoverDownloadTask;
import webclient.JsBridgeChromeClient;
import callback.EventBus;
import callback.OnEventListener;
import app.pay.PayRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kit.DensityUtil;
import kit.ExceptionUtil;
import com.pelverix.util.FileUtil;
import kit.IntentUtil;
import kit.Md5Util;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UriUtil;
import kit.UrlParams;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

/**
 * Handles its own clicks, WebView downloads, EventBus callbacks and EasyPermissions results; it
 * registers on the EventBus in onCreate and unregisters in onDestroy.
 */
public class WebViewActivity extends SupperActivity implements View.OnClickListener, DownloadListener, OnEventListener, EasyPermissions.PermissionCallbacks {


    /**
     * Holds the text "true" or "false" and is compared with equalsIgnoreCase("false") in
     * closeActivity and tryGoBack. Because it is static, one instance setting it through the
     * hostsdk "uncloseable" command affects every instance until onCreate resets it to "true".
     */
    public static String closeable = "true";
    /**
     * When non-empty, replaces the page title as the share text in showShareDialog; the share
     * dialog title itself still uses the page title.
     */
    public static String titleOverride = "";
    /**
     * Used only for the save-image storage request, so onPermissionsGranted can tell a save
     * request apart from a photo-picker request that asks for the same permission.
     */
    protected static int permissionRequestCode = 998;
    /**
     * Set by longClickListener when an image is long-pressed, and read later by saveLongClickImage
     * once the save button is tapped and any permission request is granted.
     */
    private String longClickImageUrl;

    @InjectView(R.id.act_webview_wv)
    protected RecordTouchWebView webView;
    @InjectView(R.id.fg_book_wv_child_err_layout)
    ViewGroup errorLayout;
    @InjectView(R.id.act_webview_wv_pro)
    ProgressBar progressBar;
    @InjectView(R.id.act_webview_divider)
    View divider;
    @InjectView(R.id.act_webview_full_screen_back)
    ImageView fullScreenBack;
    /**
     * Created in onActionBarCreate as INVISIBLE, so it keeps its space in the bar. It becomes
     * visible when any navigation reaches shouldOverrideUrlLoading, or when a page finishes while
     * popups are open.
     */
    protected View closeButton;
    /**
     * Checked for null before every use here; onActionBarClick sends clicks on it to onShareClick.
     */
    protected View shareView;
    public TextView titleView;

    /**
     * Starts as the "url" extra. initWebView rewrites it with the app suffix and the prefix or
     * http scheme, and loadPage appends query parameters; getCurPageParams reports the final
     * value.
     */
    protected String url = null;

    protected boolean checkLogin = false;

    /**
     * When true, initWebView registers H5JsBridge under the name "android" and skips both the
     * app-parameter suffix and the query parameters that loadPage would add.
     */
    protected boolean forbidUrlModify = false;

    /**
     * A non-zero value makes finish return RESULT_OK with the load status, but only after a page
     * has finished loading.
     */
    protected int welfareCode = 0;//福利码

    /**
     * Stays null until loadPage runs. Entries are asked in order and the first one that returns
     * true ends the search, so list order decides precedence.
     */
    List<UrlHandler> urlHandlers = null;

    /**
     * Built in loadPage. Keys the URL already carries with a non-empty value are left out, and the
     * map is passed to every UrlHandler even when forbidUrlModify stopped it from being appended.
     */
    LinkedHashMap<String, String> urlParams = null;

    private String backActClassName;

    private boolean isUserAgreement = false;
    private HostWebChromeClient chromeClient = null;
    private Bundle savedState;
    /**
     * Set from onReceivedError on the WebView thread and read from the retry button, hence
     * volatile; cleared after a retry so a second click does nothing.
     */
    private volatile String retryUrl = null;
    private ShareHelper shareDialog = null;
    /**
     * Captured from the title bar when the first popup opens, and put back when goBackOrClose
     * removes the last popup.
     */
    private String originalTitle = "";
    /**
     * Used as a stack: the last element is the visible popup. onCreateWindow caps it at five
     * entries, and back, share, title and JS callbacks all work on the top entry first.
     */
    protected volatile List<WebView> popupWebViews = new ArrayList<>();
    /**
     * Recorded in onPause and compared in notifyLoginResult, so a returning page learns whether
     * the logged-in user changed while it was in the background.
     */
    private String lastUserId = "";
    /**
     * Set in executeEvent to the top view and read later inside posted UI tasks. onDestroy also
     * destroys it when it is not the main view.
     */
    volatile WebView currentWebView = null;


    /**
     * Becomes true on the first onPageFinished of any view and is never reset; finish uses it to
     * choose the result code.
     */
    private boolean pageLoaded = false;
    /**
     * A fixed output file for the camera capture. Request 1111 in onActivityResult reads the photo
     * back from this same path.
     */
    private String photoPath = StoragePathUtil.getImageDir() + "/outputUri.jpg";

    /**
     * Delegates with no prefix, URL modification allowed and welfare code 0.
     */
    public static Intent createIntent(Context context, String title, String url, boolean checkLogin) {
        return buildIntent(context, title, url, checkLogin, null, false, 0);
    }

    /**
     * Same as createIntent but carries a prefix, which initWebView puts in front of the URL unless
     * the URL already starts with it.
     */
    public static Intent createIntentWithPrefix(Context context, String title, String url, boolean checkLogin, String prefix) {
        return buildIntent(context, title, url, checkLogin, prefix, false, 0);
    }

    /**
     * 构建跳转到WebViewActivity的Intent，按配置选择具体的实现类
     */
    public static Intent buildIntent(Context context, String title, String url, boolean checkLogin, String prefix, boolean forbidUrlModify, int welfareCode) {
        // Picks HigherWebViewActivity only when the app config exists, its A6 value is 1 and the
        // device runs API 17 or later; every other case opens this class. The extra keys must
        // match what initWebView and onActionBarCreate read. "prefix" is only added when non-null,
        // and a missing prefix reads back as null, which StringUtil treats as empty.
        Intent intent = null;
        AppConfig2 appConfig2 = UserManager.getAppConfig2();
        if (appConfig2 != null && appConfig2.getA6() == 1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                intent = new Intent(context, WebViewActivity.class);
            } else {
                intent = new Intent(context, HigherWebViewActivity.class);
            }
        } else {
            intent = new Intent(context, WebViewActivity.class);
        }
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("check_login", checkLogin);
        if (prefix != null) {
            intent.putExtra("prefix", prefix);
        }
        intent.putExtra("forbid_url_modify", forbidUrlModify);
        intent.putExtra("welfare_code", welfareCode);
        return intent;
    }

    @Override
    public void onCallbackEvent(final PayRequest payRequest) {
        // Acts only on code 1111 carrying a VipRechargeItem. The item goes to the UI thread
        // through the UITask's data, because the callback may arrive on another thread.
        if (payRequest == null) {
            return;
        }
        Object data = payRequest.getData();
        if (payRequest.getCode() == 1111 && data instanceof VipRechargeItem) {
            this.postRunOnUi(new UITask(this, data) {

                @Override
                public void run() {
                    VipRechargeItem vipRechargeItem = (VipRechargeItem) getData();
                    startAutoRenewal(vipRechargeItem);
                }
            });
        }
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        backActClassName = getIntent().getStringExtra("BACK_ACT_CLASS_NAME");
        isUserAgreement = getIntent().getBooleanExtra("IS_USER_AGREE_MENT", false);
        ActionBarConfig adapterConfig = new ActionBarConfig(title);
        closeButton = createCloseIcon();
        closeButton.setVisibility(View.INVISIBLE);
        ActionBarConfig.ActionBarItem item = new ActionBarConfig.ActionBarItem(closeButton);
        item.setClickable(true);
        item.setLeft(true);
        List<ActionBarConfig.ActionBarItem> items = new ArrayList<ActionBarConfig.ActionBarItem>();
        items.add(item);
        adapterConfig.setItems(items);
        onPreActionBar(adapterConfig);
        return adapterConfig;
    }

    /**
     * Builds a 40dp square icon with a quarter of its size as padding on each side. For example,
     * at density 2 the view is 80px with 20px padding, which leaves 40px for the image. The height
     * term adds padding, which is 1 - 1 = 0, so the icon stays square.
     */
    private ImageView createCloseIcon() {
        ImageView tempClose = new ImageView(this);
        int size = DensityUtil.dip2px(this, 40);
        int spacingSize = size / 4;
        int padding = 1 - 1;
        ViewGroup.LayoutParams iconLayout = new ViewGroup.LayoutParams(size, size + padding);
        tempClose.setPadding(spacingSize, spacingSize, spacingSize, spacingSize);
        tempClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tempClose.setImageResource(R.drawable.icon_close_web);
        tempClose.setLayoutParams(iconLayout);
        tempClose.setColorFilter(getResources().getColor(R.color.skin_action_bar_icon_col));
        tempClose.setTag("skin:skin_action_bar_icon_col:tint");
        // Uses a ripple background where StatUtil reports support, and the selector drawable
        // otherwise.
        if (StatUtil.supportsRipple()) {
            setBackClickRipple(tempClose);
        } else {
            tempClose.setBackgroundResource(R.drawable.sl_back_bg);
        }
        return tempClose;
    }

    /**
     * 继承后需要拦截Action Bar事件请使用该回调
     *
     * @param item
     */
    @Override
    public void onActionBarClick(View item) {
        // These are two separate checks rather than else-if; a given item can match at most one of
        // them.
        if (item == closeButton) {
            closeActivity();
        }
        if (item == shareView) {
            onShareClick();
        }
    }

    @Override
    protected void onGoBack() {
        this.tryGoBack();
    }

    @Override
    protected void onRetryButtonClick() {
        // Ignores the click when there is nothing to retry, for example a blank URL. The retry
        // view is removed after loadUrl is issued, and retryUrl is cleared so repeated taps do
        // nothing.
        if (retryUrl != null && retryUrl.trim().length() > 0) {
            webView.loadUrl(retryUrl);
            removeRetryView();
            retryUrl = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // Resets the static flag so a page that earlier sent "uncloseable" in another instance
        // does not lock this one.
        closeable = "true";
        // Registered before initWebView so that pay and login events raised during setup still
        // reach executeEvent.
        EventBus.getInstance().register(this);
        // Any exception from setup is only printed; the activity stays open with whatever state
        // was set before the failure.
        try {
            initWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies every WebView setting and client before reading the URL. An empty "url" extra makes
     * it return before loadPage, so nothing is loaded and urlHandlers stays null.
     */
    private void initWebView() {

        //通知桌面挂件
        MyAppWidgetProviderNew.handleIntent(getIntent());

        fullScreenBack.setOnClickListener(this);
        titleView = getActionBarMenu().getTitleView();
        retryUrl = null;

        webView.setOnLongClickListener(longClickListener);
        //支持webView中https和http混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        // The extra overrides the default from getCacheMode, which returns -1, the value of
        // WebSettings.LOAD_DEFAULT.
        int cacheMode = getIntent().getIntExtra("cacheMode", getCacheMode());
        webView.getSettings().setCacheMode(cacheMode);
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.getSettings().setDomStorageEnabled(true);

        //播放视频的支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);//设置缓存模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        // The main view's client gets jsWork true while popups get false; the flag is passed on to
        // handOnPageFinished.
        webView.setWebViewClient(new HostWebViewClient(true));
        webView.setDownloadListener(this);
        // Must be on for onCreateWindow in HostWebChromeClient to be asked for popups opened by
        // window.open or target links.
        webView.getSettings().setSupportMultipleWindows(true);
        // Kept in a field so handleFileChooserResult can reach the pending file callbacks this
        // client stores.
        chromeClient = new HostWebChromeClient("android_hostsdk", JsBridge.class, this);
        webView.setWebChromeClient(chromeClient);
        checkLogin = getIntent().getBooleanExtra("check_login", false);
        url = getIntent().getStringExtra("url");

        if (url == null || url.trim().length() == 0) {
            return;
        }

        forbidUrlModify = getIntent().getBooleanExtra("forbid_url_modify", false);
        if (forbidUrlModify) {
            webView.addJavascriptInterface(new H5JsBridge(this, webView), "android");
        }
        welfareCode = getIntent().getIntExtra("welfare_code", 0);


        // The suffix comes from a string resource and is appended only when that resource is
        // non-empty and modification is allowed.
        String appParams = getResources().getString(R.string.about_h5_suffix);
        if (StringUtil.isNotEmpty(appParams)) {
            //禁止修改地址时不追加app参数
            if (!forbidUrlModify) {
                url = CustomClickableSpan.addAppParams(url, appParams);
            }
        }


        String prefix = getIntent().getStringExtra("prefix");
        if (StringUtil.isNotEmpty(prefix)) {
            String temp = "";
            if (url.length() > prefix.length()) {
                temp = url.substring(0, prefix.length());
            }
            if (!temp.equalsIgnoreCase(prefix)) {
                url = prefix + url;
            }
        } else {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
        }

        // With check_login the page loads only after CheckLoginTask succeeds at the HIGH level,
        // using its result string as the uid. Closing the login dialog finishes the activity
        // instead.
        if (checkLogin) {


            CheckLoginTask checkLoginTask = new CheckLoginTask(this) {
                @Override
                protected void onSuccess(Object result) throws Exception {
                    String token = (String) result;
                    loadPage(token);

                }

                @Override
                public AccountAuthenticatedTask.LoginLevel getCheckLoginLevel() {
                    return AccountAuthenticatedTask.LoginLevel.HIGH;
                }

                @Override
                protected ConfirmDismissListener.ConfirmListener getOnDialogCloseListener() {
                    return new ConfirmDismissListener.ConfirmListener() {
                        @Override
                        public void onDismiss(Context context, Bundle extData) {
                            finish();
                        }
                    };
                }
            };
            checkLoginTask.execute();
        } else {
            loadPage(null);
        }


        // Passes any stat event from the intent to JsBridge through a static setter, so it applies
        // to every page that bridge serves.
        StatEvent statEvent = getSfByIntent();
        if (statEvent != null) {
            JsBridge.setSF(statEvent);
        }
    }

    /**
     * Falls back to the stored user ID when no token is given; with no user either, uid is null.
     * It builds the parameters, loads the page and then applies hostsdk commands from the final
     * URL. Handlers are created after loadUrl, in the order that sets their precedence.
     */
    private void loadPage(String token) {
        if (StringUtil.isEmpty(token)) {
            User user = UserManager.getUser();
            if (user != null) {
                token = user.getUserID();
            }
        }
        // LinkedHashMap keeps insertion order, so appended parameters follow the order they are
        // put here.
        urlParams = new LinkedHashMap<String, String>();
        urlParams.put("uid", token);
        urlParams.put("idfa", DeviceInfo.getCachedDeviceId());
        urlParams.put("deviceType", "Android");
        urlParams.put("cid", SupperApplication.getChannel());
        urlParams.put("appId", getPackageName());
        urlParams.put("ver", "" + DeviceInfo.getVersionCode());
        // Counts ten-minute buckets since the epoch: 600000 ms per bucket, so 1200000 ms gives
        // "2". The value stays the same within a bucket and changes at each boundary.
        urlParams.put("t", System.currentTimeMillis() / (10 * 60 * 1000) + "");//t参数,10分钟变化一次

        // Keys the URL already carries with a non-empty value are collected and then removed, so
        // the page's own values win. An empty value present in the URL still gets the generated
        // one appended. Removal is done after the loop so the map is not changed while its key set
        // is being iterated.
        Uri uri = Uri.parse(url);
        List<String> needRemoves = new ArrayList<String>();
        for (String key : urlParams.keySet()) {
            String paramValue = uri.getQueryParameter(key);
            if (StringUtil.isNotEmpty(paramValue)) {
                needRemoves.add(key);
            }
        }

        if (needRemoves.size() > 0) {
            for (String key : needRemoves) {
                urlParams.remove(key);
            }
        }

        if (!forbidUrlModify) {
            url = UrlParams.appendParams(url, urlParams);
        }
        Logger.d("WebViewActivity", "loadUril=" + url);
        webView.loadUrl(url);

        handleHostSdk(url);
        urlHandlers = new ArrayList<>();
        urlHandlers.add(new ShareUrlHandler());
        urlHandlers.add(new WechatUrlHandler());
        urlHandlers.add(new ApkUrlHandler());
        urlHandlers.add(new LoginUrlHandler());
        urlHandlers.add(new ExitUrlHandler());
        urlHandlers.add(new DownloadBookUrlHandler());
        urlHandlers.add(new OpenBookUrlHandler());
        urlHandlers.add(new SeriesBookUrlHandler());
        urlHandlers.add(new PartnerBookUrlHandler());
        urlHandlers.add(new SearchBookUrlHandler());
        urlHandlers.add(new RechargeUrlHandler());
        urlHandlers.add(new VipUrlHandler());

    }


    /**
     * 处理url中的hostsdk参数，多个值用逗号分隔：
     * fullscreen 隐藏标题栏，uncloseable 不允许关闭，unshareable 隐藏分享按钮
     *
     * @param url
     */
    private void handleHostSdk(String url) {
        // Splits on commas and hands each value to handleTitleCommand, which trims it and ignores
        // unknown words. For example, "fullscreen, uncloseable" applies both commands.
        Uri uri = Uri.parse(url);
        String paramValue = uri.getQueryParameter("hostsdk");
        if (StringUtil.isEmpty(paramValue)) {
            return;
        }
        if (paramValue.contains(",")) {
            String[] values = paramValue.split(",");
            for (String value : values) {
                handleTitleCommand(value);
            }
        } else {
            handleTitleCommand(paramValue);
        }
    }

    /**
     * Only the divider view is coloured; when it is absent this does nothing.
     */
    public void setPageBackgroundColor(int color) {
        if (divider != null) {
            divider.setBackgroundColor(color);
        }
    }

    /**
     * "fullscreen" hides the whole action bar and shows the floating back button.
     * handOnPageFinished hides that button again each time a page finishes. "uncloseable" sets the
     * static flag that blocks closeActivity, tryGoBack and so the back key, and only onCreate sets
     * it back.
     */
    protected void handleTitleCommand(String paramValue) {
        paramValue = paramValue.trim();
        if (paramValue.equalsIgnoreCase("fullscreen")) {
            getActionBarMenu().getViewGroup().setVisibility(View.GONE);
            fullScreenBack.setVisibility(View.VISIBLE);
        } else if (paramValue.equalsIgnoreCase("uncloseable")) {
            closeable = "false";
        } else if (paramValue.equalsIgnoreCase("unshareable")) {
            if (shareView != null) {
                shareView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 用于下载功能
     *
     * @param url
     * @param userAgent
     * @param contentDisposition
     * @param mimeType
     * @param contentLength
     */
    @Override
    public void onDownloadStart(final String url,
                                final String userAgent,
                                final String contentDisposition,
                                final String mimeType,
                                final long contentLength) {
        // Passes only the download URL to a browser intent; the user agent, headers, MIME type and
        // length are not used.
        Intent intent = IntentUtil.createBrowserIntent(url);
        startActivity(intent);
    }

    protected void closeActivity() {
        // Does nothing while a page has made the activity uncloseable.
        if (closeable.equalsIgnoreCase("false")) {
            return;
        }


        // Popups are torn down before finish so none of them outlives the activity.
        destroyPopupWebViews();
        finish();
    }

    /**
     * Detaches each popup from the main WebView, clears its children and destroys it, then empties
     * the list so later lookups fall back to the main view.
     */
    private void destroyPopupWebViews() {
        for (WebView popup : popupWebViews) {
            webView.removeView(popup);
            popup.removeAllViews();
            popup.destroy();
        }
        popupWebViews.clear();
    }

    /**
     * Hides a progress bar that is still showing before navigating back or closing; an uncloseable
     * page blocks the whole step.
     */
    protected void tryGoBack() {
        if (closeable.equalsIgnoreCase("false")) {
            return;
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        goBackOrClose();
    }


    protected void onShareClick() {
        // Sharing is ignored while the retry view is showing.
        if (!retryViewIsHide()) {
            return;
        }
        showShareDialog();
    }

    /**
     * Shares the top popup's URL and title when any popup exists, otherwise the main view's. The
     * content is the title unless titleOverride is set, and the app icon is decoded again on every
     * call.
     */
    private void showShareDialog() {
        String url = "";
        String title = "";
        String content = "";
        if (popupWebViews.size() > 0) {
            WebView tempWebView = popupWebViews.get(popupWebViews.size() - 1);
            url = tempWebView.getUrl();
            title = tempWebView.getTitle();
            content = title;
            if (!StringUtil.isEmpty(titleOverride)) content = titleOverride;
        } else {
            url = webView.getUrl();
            title = webView.getTitle();
            content = title;
            if (!StringUtil.isEmpty(titleOverride)) content = titleOverride;
        }

        Bitmap shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_shuxiang);

        shareDialog = new ShareHelper(this);
        shareDialog.setTitle(title);
        shareDialog.setBitmapShare(content, url, shareIcon);
        shareDialog.openSharePanel();

    }

    /**
     * Steps back in this order: the top popup's history, then closing that popup, then the main
     * view's history, and finally finishing. For example, with one popup that has no history, one
     * press removes and destroys it and restores the original title. Only the next press moves the
     * main page back.
     */
    private void goBackOrClose() {
        if (popupWebViews.size() > 0) {
            WebView tempWebView = popupWebViews.get(popupWebViews.size() - 1);
            if (tempWebView == null) {
                ToastUtil.show(this, "tempWebView is null");
                return;
            }
            if (tempWebView.canGoBack()) {
                tempWebView.goBack();
                return;
            }
            webView.removeView(tempWebView);
            popupWebViews.remove(popupWebViews.size() - 1);
            tempWebView.destroy();
            if (popupWebViews.size() == 0) {
                titleView.setText(originalTitle);
            }
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Returns the same top-of-stack view that back handling, sharing and JS callbacks use.
     */
    protected WebView currentWebView() {
        if (popupWebViews.size() > 0) {
            return popupWebViews.get(popupWebViews.size() - 1);
        }
        return webView;
    }

    /**
     * Parses an intent: URI, adds the BROWSABLE category and clears any component and selector, so
     * the target is resolved from the data rather than a class named inside the URL. A failure,
     * such as no matching app, is only printed.
     */
    private void openExternalIntent(String url) {
        try {
            Intent intent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setShareEnabled(boolean enable) {
        if (shareView != null) {
            shareView.setEnabled(enable);
        }
    }

    @Override
    public void finish() {
        // RESULT_OK with load_status and welfare_code needs both a finished page and a non-zero
        // code; every other exit gives RESULT_FIRST_USER. Every finish path, including the one in
        // onDestroy, goes through here.
        if (pageLoaded && welfareCode != 0) {
            Intent data = new Intent();
            data.putExtra("load_status", pageLoaded);
            data.putExtra("welfare_code", welfareCode);
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_FIRST_USER);
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so when closeable is "false" pressing it does
        // nothing at all.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the refresh check, so a pending sign-up check starts even when the page is
        // about to reload.
        checkWeixinSignResult();

        try {
            // When H5JsBridge asks for a refresh of this URL, the page reloads and the onResume
            // script and pending actions are skipped for this resume.
            if (H5JsBridge.resumeRefresh(webView.getUrl())) {
                webView.reload();
                return;
            }
            webView.loadUrl("javascript:window.host_sdk.onResume()");

            // Only login and custom-category requests are answered on resume; pay and VIP requests
            // wait for events in executeEvent.
            if (JsBridge.mType == JsBridge.PendingActionType.login) {
                notifyLoginResult();
            } else if (JsBridge.mType == JsBridge.PendingActionType.custom_category) {
                handleCustomCategory();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Failures are reported as a stat event with the stack trace rather than crashing the
            // resume.
            StatUtil.onEvent("web_view_act_error", "onResume error:\n" + ExceptionUtil.getStackTrace(e));
        }

    }

    /**
     * Compares the current user with the one recorded in onPause. Both the same, including both
     * empty, answers -1 with an empty string. A change answers 1 with the new ID and records it,
     * so pausing as "" and resuming as "u1" sends (1, "u1"). The pending type is cleared in either
     * case.
     */
    private void notifyLoginResult() {

        WebView finallyWebView = null;
        if (popupWebViews.size() > 0) {
            finallyWebView = popupWebViews.get(popupWebViews.size() - 1);
        } else {
            finallyWebView = webView;
        }
        if (finallyWebView == null) {
            return;
        }
        User user = UserManager.getUser();
        String userID = "";
        if (user != null) {
            userID = user.getUserID();
        }

        if (userID.equalsIgnoreCase(lastUserId)) {
            JsBridge.onJsCallback(finallyWebView, -1, "");
        } else {
            lastUserId = userID;
            JsBridge.onJsCallback(finallyWebView, 1, userID);
        }
        JsBridge.mType = JsBridge.PendingActionType.none;//重置待处理类型
    }

    private void handleCustomCategory() {
        // Clears the pending type before the user check, so a missing user still consumes the
        // request. An empty or "false" category state finishes the activity.
        JsBridge.mType = JsBridge.PendingActionType.none;//重置待处理类型
        User user = UserManager.getUser();
        if (user == null) {
            return;
        }
        String categoryState = UserManager.getCustomCategoryState(user.getUserID());
        if (StringUtil.isEmpty(categoryState) || categoryState.equalsIgnoreCase("false")) {
            finish();
        }
    }


    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // A specific event code brings the app's task to the front on the UI thread; other events
        // fall through to the network and pending-action handling below.
        if (event.getWhat() == 159753) {
            Logger.e(tag, "executeEvent()");

            this.postRunOnUi(new UITask() {
                @Override
                public void run() {
                    bringToFront(WebViewActivity.this);
                }
            });
        } else {
            // A lost-network event shows a dialog only if the network is still unavailable when
            // the UI task runs, so a quick reconnect shows nothing.
            if (event instanceof NetworkState) {
                if (!((NetworkState) event).isAvailable()) {
                    this.postRunOnUi(new UITask() {
                        @Override
                        public void run() {
                            if (!NetworkUtil.isAvailable(WebViewActivity.this)) {
                                showNetWorkDialog("提示", "网络已断开请设置网络");
                            }
                        }
                    });
                }
            } else {
                // Picks the top view before checking the pending type. The posted tasks read this
                // field when they run, not when they are posted.
                currentWebView = null;
                if (popupWebViews.size() > 0) {
                    currentWebView = popupWebViews.get(popupWebViews.size() - 1);
                } else {
                    currentWebView = webView;
                }
                if (currentWebView == null) {
                    return;
                }
                if (JsBridge.mType == JsBridge.PendingActionType.none) {
                    return;
                }
                // The pending type is cleared on the calling thread before posting, so a repeated
                // event cannot answer twice. Recharge failure answers -1 and success answers 1
                // with the order number from the event extras.
                if (JsBridge.mType == JsBridge.PendingActionType.recharge) {
                    if (event.getWhat() == DeviceInfo.eventPayFailed) {
                        JsBridge.mType = JsBridge.PendingActionType.none;//重置待处理类型
                        this.postRunOnUi(new UITask() {
                            @Override
                            public void run() {
                                JsBridge.onJsCallback(currentWebView, -1, "");
                            }
                        });
                    } else if (event.getWhat() == DeviceInfo.eventRechargeSuccess) {
                        JsBridge.mType = JsBridge.PendingActionType.none;//重置待处理类型
                        String orderNum = (String) event.getExtra().get("order_num");
                        this.postRunOnUi(new UITask(this, orderNum) {
                            @Override
                            public void run() {
                                String num = (String) getData();
                                JsBridge.onJsCallback(currentWebView, 1, num);
                            }
                        });
                    }
                } else if (JsBridge.mType == JsBridge.PendingActionType.vip) {
                    if (event.getWhat() == DeviceInfo.eventVipSuccess) {
                        JsBridge.mType = JsBridge.PendingActionType.none;//重置待处理类型
                        String payType = (String) event.getExtra().get("pay_type");
                        this.postRunOnUi(new UITask(this, payType) {
                            @Override
                            public void run() {
                                String pay_type = (String) getData();
                                JsBridge.onJsCallback(currentWebView, 1, pay_type);
                            }
                        });
                    } else if (event.getWhat() == DeviceInfo.eventPayFailed) {
                        JsBridge.mType = JsBridge.PendingActionType.none;//重置待处理类型
                        this.postRunOnUi(new UITask() {
                            @Override
                            public void run() {
                                JsBridge.onJsCallback(currentWebView, 0, "");
                            }
                        });
                    }
                } else if (JsBridge.mType == JsBridge.PendingActionType.custom_category) {
                    if (event.getWhat() == DeviceInfo.eventCategoryChanged) {
                        JsBridge.mType = JsBridge.PendingActionType.none;//重置待处理类型
                        this.postRunOnUi(new UITask() {
                            @Override
                            public void run() {
                                JsBridge.onJsCallback(currentWebView, 1, "");
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * 作用：把自己的程序调到最前端
     */
    private void bringToFront(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(255);
            Iterator<ActivityManager.RunningTaskInfo> iterator = taskList.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningTaskInfo info = iterator.next();
                if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                    activityManager.moveTaskToFront(info.id, 0);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.e(tag, "setTopApp error:" + e.getMessage());
            return;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Tells the page it is pausing, then records the user so notifyLoginResult can detect
            // a login change on resume.
            webView.loadUrl("javascript:window.host_sdk.onPause()");
            User user = UserManager.getUser();
            if (user != null) {
                lastUserId = user.getUserID();
            }
        } catch (Exception e) {
            e.printStackTrace();

            StatUtil.onEvent("web_view_act_error", "onPause error:\n" + ExceptionUtil.getStackTrace(e));
        }
    }

    @Override
    protected void onDestroy() {
        // Login state is read before super.onDestroy so the later decision reflects the user as
        // they were when closing began.
        boolean isLogin = UserManager.isLogin();
        super.onDestroy();
        EventBus.getInstance().unregister(this);

        // Sends the page its stop call before destroying anything. Popups go first, then the main
        // view, then currentWebView when it is a separate view.
        try {
            webView.loadUrl("javascript:window.host_sdk.onStop()");
            destroyPopupWebViews();
            webView.removeAllViews();
            webView.destroy();

            if (currentWebView != null && currentWebView != webView) {
                currentWebView.removeAllViews();
                currentWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared so a late onPageFinished sees null in handOnPageFinished and returns early.
        webView = null;
        if (shareDialog != null) {
            shareDialog.release2();
        }
        // After teardown, a user-agreement page opens nothing. A named back class is started and
        // the activity finished even if that class fails to load. Otherwise, a user who was logged
        // out while MainActivity is not resumed is sent to MainActivity's tab 1.
        if (this.isUserAgreement) return;
        if (StringUtil.isNotEmpty(backActClassName)) {
            try {
                Intent intent = new Intent(this, Class.forName(backActClassName));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                finish();
            }
        } else if (!isLogin && !MainActivity.isMainResumed()) {
            startActivity(MainActivity.getTabIntent(this, 1));
        }
    }

    /**
     * Joins the asset's lines with no separator, so the script must not rely on line breaks; a //
     * comment would swallow everything after it. The reader is closed in finally even when reading
     * fails.
     */
    private String readAssetFile(String fileName) throws Exception {


        InputStream open = this.getResources().getAssets().open(fileName);
        BufferedReader br = new BufferedReader(new InputStreamReader(open));
        StringBuilder sb = new StringBuilder();

        try {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            try {
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }


    public void handOnPageFinished(WebView view, String url, boolean jsWork) {
        // The floating back button is hidden on every finished page, even after a fullscreen
        // command.
        fullScreenBack.setVisibility(View.GONE);
        // Guards against callbacks that arrive after onDestroy has cleared the main view.
        if (webView == null)
            return;
        pageLoaded = true;
        try {
            // Takes the title from the view that finished, which may be a popup. The close button
            // is shown only while popups exist, and the asset script is injected into that same
            // view.
            titleView.setText(view.getTitle());
            setShareEnabled(true);
            if (popupWebViews.size() > 0) {
                closeButton.setVisibility(View.VISIBLE);
            }
            String js = readAssetFile("load_web_view_info.js");
            view.loadUrl("javascript:" + js);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * 弹出拍照/相册选择框
     */
    private void showUserIconPopup() {
        // The popup fills the screen and dismisses any earlier popup first. Taps on the background
        // close it, and the two option buttons send their clicks to onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_edit_user_icon, null);
        view.findViewById(R.id.popup_user_icon_photo).setOnClickListener(this);
        view.findViewById(R.id.popup_user_icon_local).setOnClickListener(this);

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    //弹出框拍照按钮事件
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The camera path asks for the CAMERA permission only where runtime permissions apply. On
        // asking it returns, and onPermissionsGranted resumes the capture. The result returns
        // under request 1111.
        if (i == R.id.popup_user_icon_photo) {//拍照
            closePopupWindow();

            if (StatUtil.needsRuntimePermission()) {
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    EasyPermissions.requestPermissions(this, "“拍照”需要获取“相机”权限,才能发起拍照！",
                            PERMISSION_REQUEST_CODE, Manifest.permission.CAMERA);
                    return;
                }
            }
            Intent intent = CameraIntentHelper.createCaptureIntent(this, photoPath);
            startActivityForResult(intent, 1111);
        } else if (i == R.id.popup_user_icon_local) {//从相册选取
            closePopupWindow();
            if (StatUtil.needsRuntimePermission()) {
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    EasyPermissions.requestPermissions(this, "需要“存储权限”权限,才能打开相册！",
                            PERMISSION_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    return;
                }
            }
            startActivityForResult(IntentUtil.createPhotoPickerIntent(), 1112);
        } else if (v == fullScreenBack) {
            onGoBack();
        } else if (v.getId() == R.id.id_popup_web_long_click_save_iv) {
            closePopupWindow();
            if (StatUtil.needsRuntimePermission()) {
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    EasyPermissions.requestPermissions(this, "需要“存储权限”权限,才能保存图片！",
                            WebViewActivity.permissionRequestCode, Manifest.permission.READ_EXTERNAL_STORAGE);
                    return;
                }
            }
            saveLongClickImage();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Every result goes first to UMShareAPI and to the file chooser handler, whose errors are
        // only printed. The image requests are handled only on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        try {
            handleFileChooserResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1112) {//从相册选取
                handleImagePickResult(data);
            } else if (requestCode == 1111) {
                uploadFileCode(photoPath);
            }
        }
    }

    /**
     * Answers both the single-URI and the URI-array callbacks. It passes null on cancel or when no
     * file path resolves, so the page is never left waiting. Both callbacks are then cleared, so a
     * later chooser result cannot reach a stale one.
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == HostWebChromeClient.REQUEST_FILE_PICKER) {
            if (chromeClient.mFilePathCallback != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result != null) {
                    Uri uri = resolveFileUri(result);
                    chromeClient.mFilePathCallback.onReceiveValue(uri);
                } else {
                    chromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }
            if (chromeClient.mFilePathCallbacks != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result != null) {
                    Uri uri = resolveFileUri(result);
                    chromeClient.mFilePathCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
                } else {
                    chromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
            }

            chromeClient.mFilePathCallback = null;
            chromeClient.mFilePathCallbacks = null;
        }
    }

    private Uri resolveFileUri(Uri result) {
        try {
            String path = UriPathResolver.getPath(getApplicationContext(), result);
            return path == null ? null : Uri.fromFile(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void handleImagePickResult(Intent data) {
        // A missing data URI only shows a toast and uploads nothing.
        if (null == data.getData()) {
            ToastUtil.show(this, "获取资源图片失败!");
            return;
        }
        String filePath = UriUtil.getLocalPathFromUri(data.getData(), this);
        uploadFileCode(filePath);
    }

    /**
     * Sends the ImageBase64Task result to the main view's filecodecallback as a single-quoted
     * JavaScript string, even when a popup is on top. An empty result shows a toast instead.
     */
    private void uploadFileCode(String filePath) {
        new ImageBase64Task(WebViewActivity.this, filePath) {
            @Override
            protected void onSuccess(String s) throws Exception {
                super.onSuccess(s);
                if (StringUtil.isEmpty(s)) {
                    ToastUtil.show(getContext(), "未知错误");
                    return;
                }
                webView.loadUrl(String.format("javascript:filecodecallback('%s')", s));
            }
        }.execute();
    }

    @Override
    public Map<String, Object> getCurPageParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        return params;
    }

    /**
     * Shared by the main view and every popup. Only an image hit with a non-empty URL consumes the
     * press; other presses return false so the WebView keeps its default behaviour.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            WebView webV = (WebView) v;
            WebView.HitTestResult hitTestResult = webV.getHitTestResult();
            //如果不是图片类型不会处理
            if (hitTestResult == null) {
                return false;
            }
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                longClickImageUrl = hitTestResult.getExtra();
                if (StringUtil.isNotEmpty(longClickImageUrl)) {
                    showLongClickPopup(v);
                    return true;
                }
            }
            return false;
        }
    };


    private class HostWebViewClient extends WebViewClient {

        /**
         * True for the main view and false for popups; it is only passed on to handOnPageFinished.
         */
        private boolean jsWork = true;


        public HostWebViewClient(boolean jsWork) {
            this.jsWork = jsWork;
        }

        /**
         * The request-based overload, used from API 24, forwards to the string version so both
         * paths apply the same checks.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Any navigation that reaches this method shows the close button. An empty URL is
         * swallowed. Checks run in a fixed order: the getfilecode scheme, then urlHandlers, the
         * PayTask interceptor, handleAlipayUrl, and then external intents for anything not
         * http(s). Plain web URLs fall through to the default, and the view loads them.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);

            closeButton.setVisibility(View.VISIBLE);
            boolean isHandled = false;
            if (StringUtil.isEmpty(url)) return true;
            url = url.trim();

            if (url.startsWith("protocol://getfilecode#")) {
                showUserIconPopup();
                return true;
            }

            for (UrlHandler uh : urlHandlers) {
                isHandled = uh.handUrl(view, url, WebViewActivity.this, urlParams);
                if (isHandled) {
                    break;
                }
            }
            if (isHandled) return true;
            // 优先尝试 支付宝 h5支付拦截
            PayTask payTask = new PayTask(WebViewActivity.this);
            // When the SDK takes the URL, its result comes back later. A non-empty return URL is
            // loaded on the UI thread into the view that started the navigation.
            isHandled = payTask.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
                    if (result != null && StringUtil.isNotEmpty(result.getReturnUrl())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(result.getReturnUrl());
                            }
                        });
                    }
                }
            });
            if (isHandled) return true;
            if (WebViewActivity.handleAlipayUrl(view, url)) {
                return true;
            }

            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                openExternalIntent(url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors for subresources are ignored; only a main-frame failure replaces the page
            // with the retry view, which retries the view's current URL.
            if (!request.isForMainFrame()) {
                return;
            }

            retryUrl = view.getUrl();
            addRetryView(errorLayout, new Exception(error.toString()));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            retryUrl = failingUrl;
            addRetryView(errorLayout, new Exception("errorCode=" + errorCode));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // 证书校验失败时按默认处理取消加载
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // Sharing stays disabled from page start until handOnPageFinished enables it again.
            setShareEnabled(false);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            //页面加载完成后注入js
            super.onPageFinished(view, url);
            handOnPageFinished(view, url, jsWork);


        }
    }

    /**
     * A single instance serves the main view and every popup, so its stored file callbacks belong
     * to whichever view last opened a chooser.
     */
    private class HostWebChromeClient extends JsBridgeChromeClient {
        public final static int REQUEST_FILE_PICKER = 1;
        Activity mContext = null;
        public ValueCallback<Uri> mFilePathCallback;
        public ValueCallback<Uri[]> mFilePathCallbacks;

        public HostWebChromeClient(String name, Class jsBridge, Activity context) {
            super(name, jsBridge);
            mContext = context;

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Exactly 100 hides the bar; any lower value shows it with that progress.
            if (newProgress == 100) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        /**
         * Refuses a new window once five popups exist. The first popup records the title to
         * restore later. The new WebView repeats the main view's settings and is placed at the
         * opener's scroll offset, so it covers the visible area. It is added as the opener's child
         * and pushed on the stack, and the transport message hands it to the engine to load the
         * requested page.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (popupWebViews.size() >= 5) {
                return false;
            }

            if (StringUtil.isEmpty(originalTitle)) {
                originalTitle = titleView.getText().toString();
            }

            WebView tempWebView = new WebView(view.getContext());
            tempWebView.setOnLongClickListener(longClickListener);
            tempWebView.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, view.getScrollX(), view.getScrollY()));
            int cacheMode = getIntent().getIntExtra("cacheMode", getCacheMode());
            tempWebView.getSettings().setCacheMode(cacheMode);
            tempWebView.getSettings().setJavaScriptEnabled(true);
            tempWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            //支持webView中https和http混合模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tempWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            tempWebView.getSettings().setDomStorageEnabled(true);

            tempWebView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            tempWebView.getSettings().setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tempWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                tempWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            tempWebView.getSettings().setAppCacheEnabled(true);//设置缓存模式
            tempWebView.setWebViewClient(new HostWebViewClient(false));
            //播放视频的支持
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tempWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            tempWebView.getSettings().setSupportMultipleWindows(true);
            tempWebView.setWebChromeClient(chromeClient);
            tempWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    startActivity(IntentUtil.createBrowserIntent(url));
                }
            });
            view.addView(tempWebView);
            popupWebViews.add(tempWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(tempWebView);
            resultMsg.sendToTarget();
            return true;


        }


        /**
         * Stores the single-URI callback and opens a chooser for any type under
         * REQUEST_FILE_PICKER; the result comes back through handleFileChooserResult.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mFilePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        /**
         * Same flow as the one-argument form; acceptType does not narrow the chooser.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mFilePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        /**
         * Same flow again; acceptType and capture are not used.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mFilePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        /**
         * The array-callback path used from API 21. Returning true means the callback must be
         * answered, which handleFileChooserResult always does, with null on cancel.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mFilePathCallbacks = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
            return true;
        }

    }


    /**
     * -1 is WebSettings.LOAD_DEFAULT; it is the fallback when no "cacheMode" extra is given.
     */
    public static int getCacheMode() {
        return -1;
    }

    /**
     * A ds.alipay.com URL is decoded and rewritten into intent form, so it then matches the
     * platformapi branch below; if decoding throws, the URL is left as it was. Every scheme branch
     * returns true even when the launch fails, and false means no scheme matched and the caller
     * should go on.
     */
    public static boolean handleAlipayUrl(WebView view, String url) {
        if (url.startsWith("https://ds.alipay.com")) {
            try {
                url = wrapAlipayUrl(URLDecoder.decode(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The "alipay" prefix also covers "alipays:". A failed launch shows a dialog whose
        // positive button opens an install page in a browser.
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {

            try {
                Uri uri = Uri.parse(url);
                view.getContext().startActivity(new Intent("android.intent.action.VIEW", uri));
            } catch (Exception e) {

                new AlertDialog.Builder(view.getContext())
                        .setMessage("未检测到支付宝客户端，请安装后重试。")
                        .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                view.getContext().startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                            }
                        }).setNegativeButton("取消", null).show();
            }
            return true;
        }

        if (url.contains("intent://platformapi/startapp")
                && url.contains("scheme=alipays")) {
            try {
                Intent intent = Intent
                        .parseUri(
                                url,
                                Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        // A missing app for this scheme, or for the mqqapi one below, only shows a toast asking
        // the user to install it.
        if (url.startsWith("weixin://wap/pay?")) {

            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                view.getContext().startActivity(intent);

            } catch (ActivityNotFoundException e) {
                ToastUtil.show(view.getContext(), "请安装微信最新版！");
            }

            return true;
        }

        if (url.startsWith("mqqapi://forward")) {

            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.show(view.getContext(), "请安装QQ最新版！");
            }

            return true;
        }

        return false;
    }


    /**
     * 把 https://ds.alipay.com/?... 形式的地址转换为 intent://platformapi/startapp?...#Intent;scheme=alipays;... 形式
     *
     * @param url
     * @return
     */
    private static String wrapAlipayUrl(String url) {

        if (StringUtil.isNotEmpty(url)) {

            if (url.contains("://platformapi/startapp?")) {
                url = url.replace("://platformapi/startapp?", "&");
            }
            if (url.contains("https://ds.alipay.com/?")) {
                url = url.replace("https://ds.alipay.com/?", "intent://platformapi/startapp?");
            }
            url = url + "#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end";
        }


        return url;
    }

    /**
     * Shows a small popup at the last touch point recorded by the main RecordTouchWebView, using
     * no gravity so the coordinates are used as given. Any earlier popup is dismissed first.
     */
    private void showLongClickPopup(View v) {


        View view = LayoutInflater.from(this).inflate(R.layout.popup_web_long_click_layout, null);

        view.findViewById(R.id.id_popup_web_long_click_save_iv).setOnClickListener(this);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        mPopupWindow.showAtLocation(v, 0, webView.getTouchX(), webView.getTouchY());
    }


    /**
     * Saves into the Download folder of external storage, creating it if needed. The file name is
     * the MD5 of the image URL plus everything from its last dot, so ".../b.png" becomes
     * "<md5>.png" and a URL with no dot gets no extension. A progress dialog covers the download.
     * A null bitmap shows a failure toast; a success shows the saved path.
     */
    private void saveLongClickImage() {
        String folder = Environment.getExternalStorageDirectory() + "/Download";
        if (!FileUtil.fileExist(folder)) {
            FileUtil.mkDir(folder);
        }
        String fileName = Md5Util.toMd5(longClickImageUrl);
        int lastIndexOf = longClickImageUrl.lastIndexOf(".");
        String extName = lastIndexOf >= 0 ? longClickImageUrl.substring(lastIndexOf) : "";
        final String path = folder + "/" + fileName + extName;


        new CoverDownloadTask(WebViewActivity.this, longClickImageUrl, path) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("请稍后...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            @Override
            protected void onSuccess(Bitmap bmp) throws Exception {
                super.onSuccess(bmp);
                if (bmp == null) {
                    ToastUtil.show(WebViewActivity.this, "下载失败，请稍后再试!");
                    return;
                }
                ToastUtil.show(WebViewActivity.this, "图片已保存至【" + path + "】", Toast.LENGTH_LONG);
            }
        }.execute();
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // An empty grant list is ignored. A camera grant reopens the capture. A storage grant
        // saves the image when asked with permissionRequestCode, and opens the photo picker
        // otherwise.
        if (perms == null || perms.size() == 0) return;
        if (perms.contains(Manifest.permission.CAMERA)) {
            Intent intent = CameraIntentHelper.createCaptureIntent(this, photoPath);
            startActivityForResult(intent, 1111);
        } else if (perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (requestCode == permissionRequestCode) {
                saveLongClickImage();
                return;
            }
            startActivityForResult(IntentUtil.createPhotoPickerIntent(), 1112);
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Either denied permission sends the user to the settings screen, whichever action asked
        // for it.
        if (perms == null || perms.size() == 0) return;
        if (perms.contains(Manifest.permission.CAMERA) || perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            gotoPermissionSettingActivity();//权限未打开,前往设置界面打开
        }
    }

    /**
     * Called from onActionBarCreate just before the config is returned, so subclasses can add or
     * change bar items.
     */
    protected void onPreActionBar(ActionBarConfig adapterConfig) {
    }

    protected void onPostActionBar(ActionBarConfig adapterConfig) {
    }

    @Override
    protected int getContentView() {
        return R.layout.act_webview;
    }


    /**
     * Runs AutoRenewalByWeiXinTask with a progress dialog. An item that is not pay-now only marks
     * a sign-up as pending, which the next onResume checks. Pay-now also needs a redirect URL; an
     * empty one throws, so the flow ends in onException. Otherwise the URL is encoded into the url
     * parameter of a fixed page, which opens in WxAutoRenewalWebViewActivity.
     */
    private void startAutoRenewal(final VipRechargeItem vipRechargeItem) {
        Logger.e(tag, "openByAutoWeiXin start");
        AutoRenewalByWeiXinTask task = new AutoRenewalByWeiXinTask(this, vipRechargeItem, MainActivity.class.getName()) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            @Override
            protected void onSuccess(Map<String, String> params) throws Exception {
                super.onSuccess(params);
                if (!vipRechargeItem.isNowPAY()) {
                    weixinSignPending.set(true);
                    return;
                }

                String payUrl = loadNowPayRedirectUrl(params);
                if (StringUtil.isEmpty(payUrl)) {
                    throw new Exception("微信签约失败 now pay, 请重试！");
                }

                weixinSignPending.set(true);
                String url = String.format(Locale.getDefault(), "%s?url=%s", "http://pay.example/pay_url", URLEncoder.encode(payUrl, "utf-8"));
                startActivity(WxAutoRenewalWebViewActivity.createIntent(WebViewActivity.this, url));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                String message = e.getMessage();
                // The error text is shown as a toast only in debug mode; it is always logged.
                if (GlobalConfig.isDebugModel()) {
                    ToastUtil.show(SupperApplication.getInstance(), "errMsg=" + message);
                }
                Logger.e(tag, "openByAutoWeiXin,onException:" + e.getMessage());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * Set by the auto-renewal task and consumed once by checkWeixinSignResult; the atomic flag is
     * shared between the task callback and onResume.
     */
    private final AtomicBoolean weixinSignPending = new AtomicBoolean(false);

    AlertDialog loadingDialog = null;

    /**
     * Clears the flag before checking, so one sign-up triggers one check even across several
     * resumes. It shows a waiting dialog and queries the state after 3000 ms.
     */
    private void checkWeixinSignResult() {
        if (!weixinSignPending.get()) return;
        weixinSignPending.set(false);
        loadingDialog = SupperActivity.showConfirmDialog(this, "", "正在检查微信签约状态,请稍后...", null, null, null);
        mGlobalView.postDelayed(() -> retryWeixinCheck(), 3000);
    }

    private void retryWeixinCheck() {
        queryWeixinSubscribe();
    }

    private void notifyRenewalFailed() {
        JsBridge.onJsCallback(currentWebView(), 0, "autoRenewal success");
    }

    /**
     * True answers the top view with 1. False, null or an exception goes through
     * notifyRenewalFailed, which answers 0. The waiting dialog is dismissed on both paths.
     */
    private void queryWeixinSubscribe() {
        IsSubscribeByWeiXinRechargeTask isSubscribeByWeiXinRechargeTask = new IsSubscribeByWeiXinRechargeTask(this) {

            @Override
            protected void onSuccess(Boolean flag) throws Exception {
                super.onSuccess(flag);

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (flag != null && flag) {
                    JsBridge.onJsCallback(currentWebView(), 1, "autoRenewal success");
                } else {
                    notifyRenewalFailed();
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                notifyRenewalFailed();
            }
        };

        isSubscribeByWeiXinRechargeTask.execute();


    }
}
