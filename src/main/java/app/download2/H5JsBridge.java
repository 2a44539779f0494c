/*
 * Exposes JavaScript-callable methods that let a WebView page check whether a package is
 * installed, start a download, open an installed app, or open a URL in a browser. CheckInstall
 * remembers the queried package, and the next InstallAPP sends that package with the download URL
 * to AppDownloadService. Answers reach the page by loading a javascript: URL on the UI thread.
 * Static helpers build the signed list URL, check for and launch packages, and test a URL for a
 * fixed path fragment.
 */
package app.download2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.core.sdk.core.Logger;
import com.pelverix.base.SupperApplication;

import java.lang.ref.WeakReference;

import kit.IntentUtil;
import kit.Md5Util;

public class H5JsBridge {
    Context mContext;
    WebView mWebView;
    WeakReference<Activity> wrActivity;
    /**
     * Set by CheckInstall and read by doDownload, so InstallAPP sends the package from the most
     * recent check, or null if there was none.
     */
    String pkName;

    /**
     * The literal 2 inside the hash input is the same ptype value sent in the query, and the
     * package name is sent as appsign.
     */
    public static String getXiquUrl(String deviceId, String pkNmame) {
        final String appId = "YOUR_APP_ID";
        // keycode signs the app id, device id, ptype and app sign with the app secret
        String keyCode = Md5Util.toMd5(appId + deviceId + "2" + pkNmame + "YOUR_APP_SECRET").toLowerCase();
        String d = "&deviceid=" + deviceId;
        String p = "&appsign=" + pkNmame;
        String k = "&keycode=" + keyCode;
        return "https://h5.wangzhuantianxia.com/try/try_list_plus.aspx?ptype=2" + d + "&appid=" + appId + p + k;
    }


    public H5JsBridge(Activity activity, WebView webView) {
        wrActivity = new WeakReference<>(activity);
        // mContext is the activity's base context, taken once here; the activity itself is held
        // only weakly.
        this.mContext = wrActivity.get().getBaseContext();
        mWebView = webView;
    }

    /**
     * Bridge methods are called off the UI thread, so the 1 or 0 answer is delivered by calling
     * the page's CheckInstall_Return through loadUrl on the UI thread, where WebView calls must
     * run.
     */
    @JavascriptInterface
    public void CheckInstall(String packageName) {
        Logger.i("xiqu", "CheckInstall " + packageName);
        pkName = packageName;
        boolean installed = checkAppInstalled(mContext, packageName);
        wrActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String i = installed ? "1" : "0";
                String s = "javascript:CheckInstall_Return(" + i + ")";
                mWebView.loadUrl(s);
            }
        });

    }

    @JavascriptInterface
    public void InstallAPP(String downloadUrl) {
        Logger.i("xiqu", "InstallAPP " + downloadUrl);
        doDownload(downloadUrl);
    }

    @JavascriptInterface
    public void OpenAPP(String packageName) {
        Logger.i("xiqu", "OpenAPP " + packageName);
        openOtherApp(mContext, packageName);
    }

    /**
     * Does nothing if the package has no launch intent; a failing startActivity is caught and
     * printed.
     */
    public static void openOtherApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return;
        }
        Logger.i("xiqu", "OpenAPP  start");
        try {
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void Browser(String downloadUrl) {
        Logger.i("xiqu", "Browser " + downloadUrl);
        try {
            Intent intent = IntentUtil.createBrowserIntent(downloadUrl);
            wrActivity.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty names return false without a lookup; a missing package throws
     * NameNotFoundException, which leaves packageInfo null and gives false.
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Sets formH5 so that AppDownloadService goes straight to prepareDownload, and stores the
     * intent on the singleton before starting it.
     */
    public void doDownload(String downloadUrl) {
        Intent intent = new Intent(SupperApplication.getInstance().getBaseContext(), AppDownloadService.class);
        intent.putExtra("xiqu_url", downloadUrl);
        intent.putExtra("xiqu_install_pkname", pkName);
        intent.putExtra("formH5", true);
        AppDownloadService.getInstance().setIntent(intent).start();
    }

    /**
     * True only for a non-empty URL that contains the fixed fragment anywhere, so the scheme and
     * query string do not affect the match.
     */
    public static boolean resumeRefresh(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String h5 = "h5.wangzhuantianxia.com/try/try_cpl_plus";
        if (url.contains(h5)) {
            return true;
        }
        return false;
    }
}
