package app.download2;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookListActivity;

import java.lang.reflect.Type;
import java.util.Map;

import kit.GsonUtil;
import kit.StringUtil;

public class PartnerBookUrlHandler implements UrlHandler {
    @Override
    public boolean handUrl(WebView view, String url, Activity act, Map<String, String> ext) {
        if(url.startsWith("protocol://partnerbook")) {
            String js = Uri.parse(url).getQueryParameter("jsondata");
            if (StringUtil.isEmpty(js)) {
                return false;
            }
            Map<String, String> openbookData=null;
            try {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                openbookData = GsonUtil.getGson().fromJson(js, type);
            } catch (JsonSyntaxException e) {
               // The parse failure is only printed; the map stays null and the check below returns
               // false.
               e.printStackTrace();
            }
            if (openbookData == null || openbookData.size() == 0) {
                return false;
            }
            final String id =openbookData.get("partnerid");
            if (StringUtil.isEmpty(id)) {
                return false;
            }

            // The list intent is built with the partner id and an empty string as its third
            // argument.
            act.startActivity(BookListActivity.partnerIntent(act,id,""));
            return true;
        }
        return false;
    }
}
