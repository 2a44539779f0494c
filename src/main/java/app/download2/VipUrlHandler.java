/*
 * Sends WebView links that start with the getvip protocol prefix to the VIP zone screen.
 */
package app.download2;

import android.app.Activity;
import android.webkit.WebView;

import com.pelverix.activity.VIPZoneActivity;

import java.util.Map;

public class VipUrlHandler implements UrlHandler {

    @Override
    public boolean handUrl(WebView view, String url, Activity act, Map<String, String> ext) {
        if(url.startsWith("protocol://getvip")) {
            act.startActivity(VIPZoneActivity.newIntent(act));
            return true;
        }
        // Any other URL, including other protocol schemes, is reported as not handled.
        return false;
    }
}
