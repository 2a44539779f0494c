/*
 * Opens the login screen from a WebView link that starts with the login protocol prefix.
 */
package app.download2;

import android.app.Activity;
import android.webkit.WebView;

import com.pelverix.activity.LoginActivityNew;

import java.util.Map;

public class LoginUrlHandler implements UrlHandler{
    @Override
    public boolean handUrl(WebView view, String url, Activity act, Map<String, String> ext) {
        if(url.startsWith("protocol://login")) {
            act.startActivity(LoginActivityNew.createDefaultIntent(act));
            // Returning true reports that this handler has consumed the URL.
            return true;
        }
        // Any other URL is reported as not handled.
        return false;
    }
}
