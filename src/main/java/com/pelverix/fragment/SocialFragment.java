/*
 * Shows a configured web page inside a tab and connects it to the app through a JavaScript bridge.
 * When the tab config has openType 1, it adds user, device and channel query parameters to the
 * page URL and loads it. SocialWebViewClient keeps http(s) links in the WebView, opens a
 * camera/gallery popup for one special prefix, and sends other schemes to an external ACTION_VIEW
 * intent. Chosen photos are Base64-encoded and passed back into the page. Bridge actions left
 * pending in the static JsBridge.mType are answered from executeEvent or onResume, and each answer
 * resets mType to none.
 */
package com.pelverix.fragment;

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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.TabItem;
import com.pelverix.model.User;
import com.pelverix.task.ImageBase64Task;
import com.pelverix.util.CameraIntentHelper;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UriPathResolver;
import com.pelverix.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.api.AppConfigLoader;
import app.device.DeviceInfo;
import app.download2.JsBridge;

import kit.ExceptionUtil;
import kit.IntentUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UrlParams;
import kit.UriUtil;

import network.NetworkState;

import roboguice.inject.InjectView;

/**
 * Implements OnClickListener only for the two buttons of the avatar popup. popupWindow and
 * dismissPopup are inherited, since neither is declared here.
 */
public class SocialFragment extends SuperFragment implements View.OnClickListener {

    @InjectView(R.id.fg_social_wv)
    WebView webView;

    @InjectView(R.id.fg_social__pro)
    ProgressBar progressBar;

    @InjectView(R.id.fg_social_layout)
    ViewGroup webContainer;

    @InjectView(R.id.main_tab_bar_rlayout)
    View tabBarView;

    @InjectView(R.id.main_tab_bar_layout_title)
    TextView titleView;

    /**
     * Last known user ID, empty when no user is logged in. It is set at view creation and in
     * onPause, and checkLoginState compares against it to detect a login change.
     */
    private String userId = "";

    /**
     * WebView URL captured when a main-frame load error occurred. onRetry reloads it. It stays
     * null until the first error.
     */
    private String lastErrorUrl=null;

    /**
     * Assigned only in initWebView, which runs only when the tab config has openType 1.
     * handleFileChooserResult reads its stored callbacks.
     */
    private FileChooserChromeClient chromeClient=null;

    /**
     * The camera writes its photo to this file, and the same path is uploaded when request 1111
     * returns OK.
     */
    private String outputImagePath = FileUtil.getRootDir() + "/outputUri.jpg";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the config is missing or openType is not 1, the method returns before any view is
        // styled or any URL is loaded.
        TabItem tabInfo = AppConfigLoader.getScConfig();
        if(tabInfo==null){
            return;
        }
        if(tabInfo.getOpenType()!=1){
            return;
        }
        tabBarView.setBackgroundColor(ThemeUtil.getThemeColor());
        tabBarView.setVisibility(View.GONE);
        int tabHeight=MainActivity.getTabWidgetHeight();
        // The bottom padding equals MainActivity's tab widget height, so the bottom of the page
        // stays above that tab widget.
        webContainer.setPadding(0,0,0,tabHeight);
        initWebView(webView);
        titleView.setText(tabInfo.getItemText());
        User user = UserManager.getUser();
        if (user != null) {
            userId = user.getUserID();
        }
        String pageUrl = tabInfo.getPageUrl();
        // LinkedHashMap keeps insertion order, so the parameters are appended in the order they
        // are put.
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("uid", userId);
        linkedHashMap.put("idfa", DeviceInfo.getCachedDeviceId());
        linkedHashMap.put("deviceType", "Android");
        linkedHashMap.put("cid", SupperApplication.getChannel());
        linkedHashMap.put("appId", getActivity().getPackageName());
        linkedHashMap.put("ver", DeviceInfo.getVersionCode() + "");
        // Current time in ten-minute buckets: millis / 600000. For example, 1,200,000 ms gives
        // "2". The value changes only every ten minutes, so URLs built within one window are
        // identical.
        linkedHashMap.put("t", System.currentTimeMillis() / (10 * 60 * 1000) + "");
        linkedHashMap.put("notBack", "1");
        Uri uri = Uri.parse(pageUrl);
        // Parameters already present in the page URL are not appended again
        List<String> delKeyList = new ArrayList<String>();
        // Matching keys are collected first and removed after the loop, because removing from the
        // map while iterating its keySet would throw ConcurrentModificationException. For example,
        // a page URL with ?uid=5 keeps its own uid. An empty value such as "uid=" does not count
        // as present, so that key is still appended.
        for (String key : linkedHashMap.keySet()) {
            String v = uri.getQueryParameter(key);
            if (StringUtil.isNotEmpty(v)) {
                delKeyList.add(key);
            }
        }

        if (delKeyList.size() > 0) {
            for (String key : delKeyList) {
                linkedHashMap.remove(key);
            }
        }
        String url = UrlParams.appendParams(pageUrl, linkedHashMap);
        webView.loadUrl(url);
    }

    private void initWebView(WebView webView) {
        // MIXED_CONTENT_COMPATIBILITY_MODE and its setter exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        try {
            // JavaScript must be on for the bridge and for the window.host_sdk and
            // filecodecallback calls made from this fragment.
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start playing without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);

        //设置缓存路径
        webView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true); // 允许访问文件
        webView.getSettings().setAppCacheEnabled(true);// 设置支持缓存

        webView.setWebViewClient(new SocialWebViewClient());
        // The client is stored in chromeClient while it is registered, so that activity results
        // can later complete its file callbacks. The bridge name and JsBridge class go to
        // JsBridgeChromeClient.
        webView.setWebChromeClient(chromeClient = new FileChooserChromeClient("android_hostsdk", JsBridge.class, getActivity()));
    }

    private class SocialWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never navigates on its own. http(s) URLs are
            // reloaded explicitly with loadUrl, and other URLs are handed to the system. A null or
            // blank URL is consumed with no effect. removeErrorView runs first, so any error view
            // is cleared on every navigation.
            super.shouldOverrideUrlLoading(view, url);
            removeErrorView();
            if(url!=null&&url.trim().length()!=0){
                url=url.trim();
                // This prefix is handled by the app instead of being loaded: it opens the photo
                // popup, and the encoded image later comes back through filecodecallback.
                if(url.startsWith("protocol://getfilecode#")){
                    showAvatarPopup();
                    return true;
                }
                if(url.startsWith("http://")||url.startsWith("https://")){
                    view.loadUrl(url);
                }else {
                    // Any other scheme opens as an external browsable ACTION_VIEW intent. If no
                    // app can handle it, startActivity throws, and the exception is printed and
                    // ignored.
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors from subresources such as images or scripts are ignored. Only a failed
            // main-frame load shows the error view.
            if(!request.isForMainFrame()){
                return;
            }
            lastErrorUrl=view.getUrl();
            showErrorIn(webContainer,new Exception(error.toString()));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling the handler stops the load of any page with a certificate error.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            super.onPageStarted(view, url, favIcon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Nothing is reloaded here unless an error URL was recorded.
        if(StringUtil.isNotEmpty(lastErrorUrl)){
            webView.loadUrl(lastErrorUrl);
        }
    }

    @Override
    public void executeEvent(Event event) {
        // Network events never reach the pending-action handling. A lost connection only shows a
        // toast, and only if the connection is still down when the UI task runs. Other events are
        // ignored unless a bridge action is pending. mType is reset before the callback is posted,
        // so a repeated event does not answer twice. The result codes differ by action: recharge
        // failure sends -1, VIP payment failure sends 0, and each success sends 1.
        super.executeEvent(event);
        if(event instanceof NetworkState){
            if(!((NetworkState) event).isAvailable()){
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        if(!NetworkUtil.isAvailable(SocialFragment.this.getActivity())){
                            ToastUtil.show(SocialFragment.this.getActivity(),"网络已断开请设置网络");
                        }
                    }
                });
            }
            return ;
        }else if(webView==null){
            return ;
        }
        if(JsBridge.mType==JsBridge.PendingActionType.none){
            return ;
        }
        if(JsBridge.mType==JsBridge.PendingActionType.recharge){
            if(event.getWhat()== DeviceInfo.eventPayFailed){
                JsBridge.mType=JsBridge.PendingActionType.none;
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        JsBridge.onJsCallback(webView, -1,"");
                    }
                });
            }else if(event.getWhat()==DeviceInfo.eventRechargeSuccess){
                JsBridge.mType=JsBridge.PendingActionType.none;
                String orderNum=(String)event.getExtra().get("order_num");
                // The order number is handed to UITask as its data and read back with getData
                // inside run.
                postRunOnUi(new UITask(getActivity(),orderNum) {
                    @Override
                    public void run() {
                        String info=(String)getData();
                        JsBridge.onJsCallback(webView, 1, info);
                    }
                });
            }
        }else if(JsBridge.mType==JsBridge.PendingActionType.vip){
            if(event.getWhat()==DeviceInfo.eventVipSuccess){
                JsBridge.mType=JsBridge.PendingActionType.none;
                String payType=(String)event.getExtra().get("pay_type");
                postRunOnUi(new UITask(getActivity(),payType) {
                    @Override
                    public void run() {
                        String info=(String)getData();
                        JsBridge.onJsCallback(webView, 1, info);
                    }
                });
            }else if(event.getWhat()==DeviceInfo.eventPayFailed){
                JsBridge.mType=JsBridge.PendingActionType.none;
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        JsBridge.onJsCallback(webView, 0, "");
                    }
                });
            }
        }else if(JsBridge.mType==JsBridge.PendingActionType.custom_category){
            if(event.getWhat()==DeviceInfo.eventCategoryChanged){
                JsBridge.mType=JsBridge.PendingActionType.none;
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        JsBridge.onJsCallback(webView, 1, "");
                    }
                });
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // The page's window.host_sdk.onResume hook is called on every resume. A pending login
            // action is settled here, because that is when the user returns to this screen.
            webView.loadUrl("javascript:window.host_sdk.onResume()");
            if (JsBridge.mType == JsBridge.PendingActionType.login) {
                checkLoginState();
            }
        } catch (Exception e) {
            e.printStackTrace();

            StatUtil.logEvent("web_view_act_error", "onResume error:\n" + ExceptionUtil.getStackTrace(e));
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_social;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            webView.loadUrl("javascript:window.host_sdk.onPause()");
            // userId is refreshed at pause. For example, paused while logged out (""), the user
            // logs in as "42" elsewhere, and on resume checkLoginState sees a mismatch and answers
            // 1 with "42".
            User user = UserManager.getUser();
            if (user != null) {
                userId = user.getUserID();
            }
        } catch (Exception e) {
            e.printStackTrace();
            StatUtil.logEvent("web_view_act_error", "onPause error:\n" + ExceptionUtil.getStackTrace(e));

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The page's onStop hook runs before the WebView is cleared and destroyed. Any
            // exception, such as a WebView that was never injected, is printed and ignored.
            webView.loadUrl("javascript:window.host_sdk.onStop()");
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The IDs are compared case-insensitively. The same ID answers -1. A different ID answers 1
     * with the new ID and stores it. Both branches clear mType afterwards.
     */
    private void checkLoginState() {
        if (webView == null) {
            return;
        }
        User user = UserManager.getUser();
        String loginUserId = "";
        if (user != null) {
            loginUserId = user.getUserID();
        }
        if (loginUserId.equalsIgnoreCase(userId)) {
            JsBridge.onJsCallback(webView, -1, "");
        } else {
            userId = loginUserId;
            JsBridge.onJsCallback(webView, 1, loginUserId);
        }
        JsBridge.mType = JsBridge.PendingActionType.none;
    }

    /**
     * Stores whichever callback the WebView passes: the openFileChooser overloads give a single
     * Uri, and onShowFileChooser gives a Uri[]. Each one launches the same ACTION_GET_CONTENT
     * chooser for any MIME type. The chooser is started from mContext, the Activity passed in,
     * with REQUEST_FILE_PICKER.
     */
    private class FileChooserChromeClient extends webclient.JsBridgeChromeClient {


        public ValueCallback<Uri> mFilePathCallback;
        public ValueCallback<Uri[]> mFilePathCallbacks;
        /**
         * handleFileChooserResult checks for this request code, which is distinct from the popup's
         * 1111 and 1112.
         */
        public static final int REQUEST_FILE_PICKER = 1;

        Activity mContext;

        public FileChooserChromeClient(String jsStr, Class bridgeClass, Activity context) {
            super(jsStr, bridgeClass);
            mContext = context;
        }

        /**
         * 更新当前网页加载进度
         *
         * @param newProgress int 0 - 100
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is filled and hidden. Any lower value shows it again, so each new
            // page load brings the bar back.
            if (newProgress == 100) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            mFilePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
            mFilePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            mFilePathCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
            mFilePathCallbacks = filePathCallbacks;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed first. Then either the camera starts with outputImagePath as its
        // target (request 1111), or the photo picker starts (request 1112).
        if (v.getId() == R.id.popup_user_icon_photo) {
            dismissPopup();
            Intent intent = CameraIntentHelper.createCaptureIntent(getActivity(), outputImagePath);
            startActivityForResult(intent, 1111);

        } else if (v.getId() == R.id.popup_user_icon_local) {
            dismissPopup();
            Intent intent = IntentUtil.createPhotoPickerIntent();
            startActivityForResult(intent, 1112);
        }
    }


    @Override
    public void onActivityResult(int activityRequestCode, int resultCode, Intent data) {
        super.onActivityResult(activityRequestCode, resultCode, data);

        try {
            // The file chooser result is handled before the result code is checked, so a cancelled
            // chooser still answers the WebView callbacks with null. Exceptions there are printed,
            // so the photo handling below still runs.
            handleFileChooserResult(activityRequestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (activityRequestCode == 1112) { // 相册选择
            Uri uri = data.getData();
            if (uri == null) {
                ToastUtil.show(getActivity(), "获取资源图片失败!");
                return;
            }
            // The content Uri is resolved to a local file path before upload.
            String path = UriUtil.getLocalPathFromUri(data.getData(), getActivity());
            uploadFile(path);

        } else if (activityRequestCode == 1111) { // 拍照
            // For the camera, the intent data is not used. The photo is read from the path given
            // to the capture intent.
            uploadFile(outputImagePath);
        }

    }

    /**
     * Each non-null callback receives either the picked file or null. null is sent when the picker
     * was cancelled, returned no data, or the path could not be resolved. Both callbacks are then
     * cleared, so a later chooser request starts fresh.
     */
    private void handleFileChooserResult(int activityRequestCode,int resultCode,Intent data){
        if (activityRequestCode == FileChooserChromeClient.REQUEST_FILE_PICKER) {
            if (chromeClient.mFilePathCallback != null) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

                if (result != null) {
                    String path = UriPathResolver.getPath(getActivity().getApplicationContext(),result);
                    Uri uri = path == null ? null : Uri.fromFile(new File(path));
                    chromeClient.mFilePathCallback.onReceiveValue(uri);
                } else {
                    chromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }
            if (chromeClient.mFilePathCallbacks != null) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

                if (result != null) {

                    String path = UriPathResolver.getPath(getActivity().getApplicationContext(),result);
                    Uri uri = path == null ? null : Uri.fromFile(new File(path));
                    // The single resolved file is wrapped in a one-element array, as the Uri[]
                    // callback expects.
                    chromeClient.mFilePathCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
                }else{
                    chromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
            }

            chromeClient.mFilePathCallback=null;
            chromeClient.mFilePathCallbacks=null;
        }
    }

    private void uploadFile(String filePath) {
        // ImageBase64Task encodes the file. onSuccess routes through onImageEncoded, which runs
        // the base onSuccess, shows a toast on an empty result, and otherwise passes the string
        // inside single quotes to the page's filecodecallback.
        new ImageBase64Task(getActivity(),filePath){

            @Override
            protected void onSuccess(String data) throws Exception {
                onImageEncoded(data);
            }

            protected void onImageEncoded(String encodedStr) throws Exception {
                super.onSuccess(encodedStr);
                if(StringUtil.isEmpty(encodedStr)){
                    ToastUtil.show(getContext(),"未知错误");
                    return ;
                }
                webView.loadUrl(String.format("javascript:filecodecallback('%s')", encodedStr));
            }

        }.execute();
    }

    private void showAvatarPopup() {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mPopupLayout = mInflater.inflate(R.layout.popup_edit_user_icon, null);
        mPopupLayout.findViewById(R.id.popup_user_icon_photo).setOnClickListener(this);
        mPopupLayout.findViewById(R.id.popup_user_icon_local).setOnClickListener(this);
        // Any popup still showing is dismissed first, so only one popup exists at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // -1 is MATCH_PARENT for both sizes, so the popup covers the screen. It is focusable, and
        // a tap anywhere on its layout outside the two buttons dismisses it.
        popupWindow = new PopupWindow(mPopupLayout, -1, -1, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.showAtLocation(mPopupLayout, Gravity.CENTER, 0, 0);
    }

}
