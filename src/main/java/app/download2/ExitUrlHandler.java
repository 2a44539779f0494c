/*
 * Ends the hosting activity when a WebView link asks to exit.
 */
package app.download2;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Map;

public class ExitUrlHandler implements UrlHandler{
    @Override
    public boolean handUrl(WebView view, String url, Activity act, Map<String, String> ext) {
        // This is a prefix match, so any suffix or query still counts, and a null url throws.
        if(url.startsWith("protocol://exit")) {
            act.finish();
            return true;
        }
        return false;
    }
}
