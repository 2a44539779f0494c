/*
 * Hands a WebView URL whose path names an .apk file to the app's APK download, and declines every
 * other URL by returning false.
 */
package app.download2;

import android.app.Activity;
import android.webkit.WebView;

import com.pelverix.activity.MainActivity;
import com.pelverix.util.old.CharClassifier;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import kit.StringUtil;

public class ApkUrlHandler implements UrlHandler {
    @Override
    public boolean handUrl(WebView view, String url, Activity act, Map<String, String> ext) {
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            // An unparseable URL becomes null, so the check below declines it instead of throwing.
            u = null;
        }
        if (u == null) {
            return false;
        }
        String p = StringUtil.toLowerCase(u.getPath());
        if (!p.contains(".apk")) {
            return false;
        }
        MainActivity.downloadApk(url, CharClassifier.toFileName(url) + ".apk");
        return true;
    }
}
