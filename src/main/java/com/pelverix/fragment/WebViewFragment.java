/*
 * Hosts a web page in a fragment and bridges it to the native app. onViewCreated configures the
 * WebView and installs a URL-routing client and a JsBridge-backed chrome client; loadData2 then
 * loads the "_url_" argument with user, device and channel query parameters added. Native results
 * reach the page through JavaScript: lifecycle hooks on window.host_sdk, JsBridge.onJsCallback for
 * the pending payment, VIP, category and login actions held in the static JsBridge.mType,
 * filecodecallback for a base64 image, and ValueCallbacks for the file chooser. onActivityResult
 * dispatches chooser, camera and gallery results by request code.
 */
package com.pelverix.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.task.ImageBase64Task;
import com.pelverix.util.CameraIntentHelper;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UriPathResolver;
import com.pelverix.util.UserManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.device.DeviceInfo;
import app.download2.JsBridge;
import webclient.JsBridgeChromeClient;
import kit.ExceptionUtil;
import kit.IntentUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UriUtil;
import kit.UrlParams;
import network.NetworkState;

import roboguice.inject.InjectView;

/**
 * Registered as the click listener for the two buttons of the popup built in showAvatarPopup;
 * onClick tells them apart by view id.
 */
public class WebViewFragment extends LazyFragment implements View.OnClickListener {

    @InjectView(R.id.fg_social_wv)
    WebView webView;

    @InjectView(R.id.fg_social__pro)
    ProgressBar progressBar;

    @InjectView(R.id.fg_social_layout)
    ViewGroup contentLayout;

    @InjectView(R.id.fg_book_wv_child_err_layout)
    ViewGroup errorLayout;

    /**
     * Last known user id, empty when no user is logged in; loadData2 and onPause refresh it, and
     * handleLoginResult compares against it to tell whether a login changed the user.
     */
    private String userId = "";

    /**
     * URL of the last failed main-frame load, set by the error callbacks; onRetry reloads it and
     * resets it to null, so null means there is nothing to retry.
     */
    private String lastLoadedUrl = null;

    /**
     * Assigned in configWebView; handleFileChooserResult reads its pending callbacks, so it stays
     * null until the view has been configured.
     */
    private FileChooserChromeClient jsBridgeChromeClient = null;

    /**
     * Fixed camera output path: the same value goes to the capture intent and, on request 1111, to
     * uploadFile, so each capture overwrites the previous file.
     */
    private String fileName = FileUtil.getStorageDir() + "/outputUri.jpg";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int tabHeight = MainActivity.getTabWidgetHeight();

        // Bottom padding equal to the height MainActivity reports for its tab widget keeps the end
        // of the page above the tabs.
        contentLayout.setPadding(0, 0, 0, tabHeight);

        configWebView(webView);
    }

    /**
     * Applies WebView settings, guarding each API-specific call by SDK level, then installs both
     * clients and tags the view with the hosting fragment's class name when that argument is
     * present.
     */
    private void configWebView(WebView wv) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // A failure here is only logged; the remaining settings are still applied.
        try {
            wv.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        wv.getSettings().setDefaultTextEncodingName("UTF-8");
        // 启用DOM存储
        wv.getSettings().setDomStorageEnabled(true);
        // 设置应用缓存路径
        wv.getSettings().setAppCachePath(getActivity().getCacheDir()
                .getAbsolutePath());
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            wv.getSettings().setAllowUniversalAccessFromFileURLs(true);
        } else {
            // 低版本通过反射调用
            try {
                // getMethod throws NoSuchMethodException instead of returning null when the setter
                // is absent, so on such platforms the catch below logs and skips it.
                Method method = wv.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(wv.getSettings(), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        wv.setWebViewClient(new PageWebViewClient());
        // The field is assigned inline so later activity results can reach the chooser's pending
        // callbacks; the tag and JsBridge class are handed to JsBridgeChromeClient.
        wv.setWebChromeClient(jsBridgeChromeClient = new FileChooserChromeClient("android_hostsdk", JsBridge.class, getActivity()));
        Bundle bundle = getArguments();
        // Empty argument bundles are skipped, and the tag is set only for a non-empty
        // "_s_fragment_cls_name_".
        if (bundle != null && bundle.size() > 0) {
            String currentFgClsName=bundle.getString("_s_fragment_cls_name_");
            if (StringUtil.isNotEmpty(currentFgClsName)){
                wv.setTag(R.id.tag_id_by_fg_cls_name,currentFgClsName);
            }
        }
     }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onRetry() {
        // Reloads the URL recorded by the error callbacks and hides the error view; clearing
        // lastLoadedUrl makes a second retry do nothing until another error occurs.
        super.onRetry();
        if (StringUtil.isNotEmpty(lastLoadedUrl)){
            webView.loadUrl(lastLoadedUrl);
            removeErrorView();
            lastLoadedUrl=null;
        }
    }

    @Override
    public void executeEvent(Event event) {
        // Network-state events are handled first and return early. Every other event is matched
        // against the pending action in the static JsBridge.mType; a match resets mType to none
        // before posting the page callback, so a repeated event cannot answer twice. Codes sent:
        // recharge failure -1, recharge success 1 with order_num, VIP success 1 with pay_type, VIP
        // failure 0, category change 1. Events that match nothing leave mType as it is.
        super.executeEvent(event);
        if (event instanceof NetworkState) {
            if (!((NetworkState) event).isAvailable()) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        // Rechecks connectivity on the UI thread, so no toast appears if the
                        // network is back by then.
                        if (!NetworkUtil.isAvailable(WebViewFragment.this.getActivity())) {
                            ToastUtil.show(WebViewFragment.this.getActivity(), "网络已断开请设置网络");
                        }
                    }
                });
            }
            return;
        }
        // Pending actions stay untouched while there is no WebView.
        if (webView==null) return;
        if (JsBridge.mType== JsBridge.PendingActionType.none) return;
        if (JsBridge.mType== JsBridge.PendingActionType.recharge){
            if (event.getWhat() == DeviceInfo.eventPayFailed) {
                JsBridge.mType= JsBridge.PendingActionType.none;
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        JsBridge.onJsCallback(webView,-1,"");
                    }
                });
            }else if (event.getWhat()==DeviceInfo.eventRechargeSuccess){
                JsBridge.mType= JsBridge.PendingActionType.none;
                String orderNum=(String)event.getExtra().get("order_num");
                postRunOnUi(new UITask(getActivity(),orderNum) {
                    @Override
                    public void run() {
                        String orderNum=(String)getData();
                        JsBridge.onJsCallback(webView,1,orderNum);
                    }
                });
            }
        }else if (JsBridge.mType== JsBridge.PendingActionType.vip){
            if (event.getWhat()==DeviceInfo.eventVipSuccess){
                JsBridge.mType= JsBridge.PendingActionType.none;
                // Despite the variable name, the value sent to the page is the event's pay_type
                // extra.
                String orderNum=(String)event.getExtra().get("pay_type");
                postRunOnUi(new UITask(getActivity(),orderNum) {
                    @Override
                    public void run() {
                        String orderNum=(String)getData();
                        JsBridge.onJsCallback(webView,1,orderNum);
                    }
                });
            }else if (event.getWhat() == DeviceInfo.eventPayFailed) {
                JsBridge.mType= JsBridge.PendingActionType.none;
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        JsBridge.onJsCallback(webView,0,"");
                    }
                });
            }
        }else if (JsBridge.mType== JsBridge.PendingActionType.custom_category){
            if (event.getWhat()==DeviceInfo.eventCategoryChanged){
                JsBridge.mType= JsBridge.PendingActionType.none;
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        JsBridge.onJsCallback(webView,1,"");
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        // Tells the page it resumed, then, if a login was pending, reports whether the user
        // changed; failures are logged and reported through StatUtil instead of propagating.
        super.onResume();
        try {
            webView.loadUrl("javascript:window.host_sdk.onResume()");
            if (JsBridge.mType == JsBridge.PendingActionType.login) {
                handleLoginResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
            StatUtil.reportError("web_view_act_error", "onResume error:\n" + ExceptionUtil.getStackTrace(e));
        }
    }

    @Override
    public void onPause() {
        // Snapshots the current user id so that handleLoginResult, run from the next onResume, can
        // compare the user after login against this baseline.
        super.onPause();
        try {
            webView.loadUrl("javascript:window.host_sdk.onPause()");
            User user = UserManager.getCurrentUser();
            if (user != null) {
                userId = user.getUserID();
            }
        } catch (Exception e) {
            e.printStackTrace();
            StatUtil.reportError("web_view_act_error", "onPause error:\n" + ExceptionUtil.getStackTrace(e));
        }
    }

    @Override
    public void onDestroy() {
        // Signals onStop to the page, then tears the WebView down; after destroy() the view must
        // not be used again, and errors during teardown are only logged.
        super.onDestroy();
        try {
            webView.loadUrl("javascript:window.host_sdk.onStop()");
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 登录返回后，根据用户是否变化回调给H5
    private void handleLoginResult() {
        User user = UserManager.getCurrentUser();
        String currentUserId;
        if (user != null) {
            currentUserId = user.getUserID();
        } else {
            currentUserId = "";
        }
        // Compared case-insensitively: with baseline "42", a current id of "42" sends -1, while
        // "57" sends 1 with "57" and makes "57" the new baseline; a logged-out user compares as
        // "".
        if (currentUserId.equalsIgnoreCase(userId)) {
            JsBridge.onJsCallback(webView, -1, "");
        } else {
            userId = currentUserId;
            JsBridge.onJsCallback(webView, 1, currentUserId);
        }
        // The pending login is cleared on both branches.
        JsBridge.mType = JsBridge.PendingActionType.none;
    }

    private class PageWebViewClient extends WebViewClient {

        /**
         * API 21+ overload; it only extracts the URL string and reuses the legacy routing below.
         */
        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            String url = request.getUrl().toString();
            return shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // A null or blank URL is blocked by returning true.
            if (url == null || url.trim().length() == 0) return true;
            url = url.trim();
            // This scheme prefix opens the image source popup instead of navigating.
            if (url.startsWith("protocol://getfilecode#")) {
                showAvatarPopup();
                return true;
            }
            // Web URLs return the default decision, letting the WebView load them; every other
            // scheme goes to an ACTION_VIEW activity and returns true, even when no activity could
            // be started.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                try {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Subresource failures are ignored; for the main frame the view's current URL is kept
            // for onRetry and the error view is shown.
            if (!request.isForMainFrame()) return;
            lastLoadedUrl=view.getUrl();
            showErrorIn(errorLayout, new Exception(error.toString()));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Legacy overload: it has no main-frame check and records the failing URL for onRetry.
            lastLoadedUrl=failingUrl;
            showErrorIn(errorLayout, new Exception("errorCode=" + errorCode));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Every SSL error cancels the load, so a page with a certificate error is not shown.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    /**
     * Chrome client that stores the page's pending upload callback and launches a system content
     * chooser for any file type through the given Activity with REQUEST_FILE_PICKER;
     * handleFileChooserResult delivers the pick.
     */
    private class FileChooserChromeClient extends JsBridgeChromeClient {
        Activity mContext;
        /**
         * Request code 1, distinct from the camera (1111) and gallery (1112) codes used in
         * onClick.
         */
        public static final int REQUEST_FILE_PICKER = 1;
        /**
         * Single-Uri callback used by the openFileChooser variants; the array form below is used
         * by onShowFileChooser.
         */
        public ValueCallback<Uri> mFilePathCallback;
        public ValueCallback<Uri[]> mFilePathCallbacks;

        public FileChooserChromeClient(String tag, Class cls, Activity ctx) {
            super(tag, cls);
            this.mContext=ctx;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is filled and hidden; any lower value shows it again, so a new
            // navigation brings it back.
            if (newProgress == 100) {
                progressBar.setProgress(100);
                progressBar.setVisibility(android.view.View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mFilePathCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(intent,
                    "File Chooser"), REQUEST_FILE_PICKER);
        }

        public void openFileChooser(ValueCallback uploadMsg,
                                    String acceptType) {
            mFilePathCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(intent,
                    "File Chooser"), REQUEST_FILE_PICKER);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType,
                                    String capture) {
            // The capture hint is ignored as well.
            mFilePathCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(intent,
                    "File Chooser"), REQUEST_FILE_PICKER);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView,
                ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true below tells the WebView this client will answer filePathCallback,
            // which handleFileChooserResult does, with null on cancel.
            mFilePathCallbacks = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(intent,
                    "File Chooser"), REQUEST_FILE_PICKER);
            return true;
        }
    }

    @Override
    public Map<String, Object> getPageParams() {
        // Exposes the channel name from the arguments as the only page parameter.
        Map<String, Object> params = new HashMap<>();
        params.put("channel", getChannelName());
        return params;
    }

    private String getChannelName() {
        // Assumes arguments were set; with none, getArguments() returns null and this throws.
        return getArguments().getString("_channel_name_");
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_wv;
    }

    @Override
    protected void loadData2() {
        // Refreshes userId, then loads "_url_" with tracking parameters appended in insertion
        // order.
        User user = UserManager.getCurrentUser();
        if (user != null) {
            userId = user.getUserID();
        }
        String urlStr = getArguments().getString("_url_");

        Map<String, String> params = new LinkedHashMap<String, String>();

        params.put("uid", userId);
        params.put("idfa", DeviceInfo.getCachedDeviceId());
        params.put("deviceType", "Android");
        params.put("cid", SupperApplication.getChannel());
        params.put("appId", getActivity().getPackageName());
        params.put("ver", DeviceInfo.getVersionCode() + "");
        // Coarse timestamp in 10-minute buckets of 600000 ms, e.g. 1,200,000,000 ms gives "2000",
        // so it stays the same within each ten-minute window.
        params.put("t",System.currentTimeMillis()/600000+"");
        params.put("notBack","1");

        // URL中已带的参数不再追加
        Uri uri = Uri.parse(urlStr);
        // Keys already carrying a non-empty value in the URL are dropped so the page's own value
        // wins: "?uid=7" keeps uid=7, while "?uid=" still gets uid appended. Collecting keys first
        // avoids removing from params while iterating its key set.
        List<String> targetKeys = new ArrayList<String>();
        for (String key : params.keySet()) {
            if (StringUtil.isNotEmpty(uri.getQueryParameter(key))) {
                targetKeys.add(key);
            }
        }

        if (targetKeys.size() > 0) {
            for (String key : targetKeys) {
                params.remove(key);
            }
        }
        urlStr=UrlParams.appendParams(urlStr,params);
        webView.loadUrl(urlStr);
    }

    @Override
    public void onClick(View v) {
        // Both options dismiss the popup first; the camera writes to fileName under request 1111,
        // and the gallery picker uses 1112.
        if (v.getId() == R.id.popup_user_icon_photo) {
            dismissPopup();
            Intent captureIntent = CameraIntentHelper.createCaptureIntent(getActivity(), fileName);
            startActivityForResult(captureIntent, 1111);
        } else if (v.getId() == R.id.popup_user_icon_local) {
            dismissPopup();
            Intent photoIntent = IntentUtil.createPhotoPickerIntent();
            startActivityForResult(photoIntent, 1112);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chooser results are handled before the RESULT_OK check so a cancelled pick still answers
        // the page's callback with null; only successful results reach the image branches.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            handleFileChooserResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 1112) {
            handleImagePickerResult(data);
        } else if (requestCode == 1111) {
            uploadFile(fileName);
        }
    }

    private void handleFileChooserResult(int requestCode, int resultCode,
                                         Intent data) {
        // For whichever pending callback is set, resolves the picked content Uri to a file path
        // and sends it as a file Uri; cancel, missing data or an unresolvable path send null. Both
        // callbacks are cleared afterwards so each is answered once.
        if (requestCode == FileChooserChromeClient.REQUEST_FILE_PICKER) {
            if (jsBridgeChromeClient.mFilePathCallback != null) {
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null
                        : data.getData();

                if (result != null) {
                    String path = UriPathResolver.resolvePath(getActivity().getApplicationContext(),
                            result);
                    Uri uri = path == null ? null : Uri.fromFile(new File(path));
                    jsBridgeChromeClient.mFilePathCallback.onReceiveValue(uri);
                } else {
                    jsBridgeChromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }
            if (jsBridgeChromeClient.mFilePathCallbacks != null) {
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null
                        : data.getData();

                if (result != null) {
                    String path = UriPathResolver.resolvePath(getActivity().getApplicationContext(),
                            result);
                    Uri uri = path == null ? null : Uri.fromFile(new File(path));
                    // The array callback gets null, not an array holding null, when the path
                    // cannot be resolved.
                    jsBridgeChromeClient.mFilePathCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
                } else {
                    jsBridgeChromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
            }
            jsBridgeChromeClient.mFilePathCallback = null;
            jsBridgeChromeClient.mFilePathCallbacks = null;
        }
    }

    private void handleImagePickerResult(Intent data) {
        // Called only on RESULT_OK; a result without a Uri shows a toast instead of uploading.
        if (data.getData() == null) {
            ToastUtil.show(getActivity(), "获取资源图片失败!");
            return;
        }
        uploadFile(UriUtil.getLocalPathFromUri(data.getData(), getActivity()));
    }

    private void uploadFile(String fileName) {
        // ImageBase64Task encodes the file at the given path; the parameter shadows the field, so
        // gallery picks and camera shots share this path.
        new ImageBase64Task(getActivity(), fileName) {

            @Override
            protected void onSuccess(String o) throws Exception {
                handleEncodedResult(o);
            }

            protected void handleEncodedResult(String result) throws Exception {
                // Runs the task's own onSuccess first; an empty encoding shows a toast, otherwise
                // the text is injected into the page's filecodecallback inside single quotes.
                super.onSuccess(result);
                if (StringUtil.isEmpty(result)) {
                    ToastUtil.show(getContext(), "未知错误");
                    return;
                }
                webView.loadUrl(String.format("javascript:filecodecallback('%s')", result));
            }
        }.execute();
    }

    private void showAvatarPopup() {
        // Builds a full-screen, focusable popup whose two buttons route to onClick; tapping
        // anywhere else on its root layout dismisses it.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_edit_user_icon, null);
        layout.findViewById(R.id.popup_user_icon_photo).setOnClickListener(this);
        layout.findViewById(R.id.popup_user_icon_local).setOnClickListener(this);
        // An earlier popup is dismissed first so repeated requests do not stack popups.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment.this.dismissPopup();
            }
        });

        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }
}
