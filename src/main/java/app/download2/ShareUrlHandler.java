package app.download2;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.pelverix.R;
import com.pelverix.activity.ShareHelper;

import java.lang.reflect.Type;
import java.util.Map;

import kit.GsonUtil;
import kit.StringUtil;

import org.json.JSONObject;

public class ShareUrlHandler implements UrlHandler {
    @Override
    public boolean handUrl(WebView view, String url, Activity act, Map<String, String> ext) {

        if(url.startsWith("protocol://share")) {
            try {
                String decoded = Uri.decode(url);
                String json = decoded.substring(decoded.indexOf("{"));
                Type type=new TypeToken<Map<String,String>>(){}.getType();
                Map<String,String> shareData=GsonUtil.getGson().fromJson(json,type);
                if(shareData==null||shareData.size()==0){
                    return false;
                }
                String desc = shareData.get("desc");
                String coin = shareData.get("coin");
                String title = shareData.get("title");
                // only shares without a coin reward open the share panel
                if(StringUtil.isNotEmpty(title)&&StringUtil.isEmpty(coin)){
                    ShareHelper shareHelper = new ShareHelper(act);
                    shareHelper.setTitle(title);
                    shareHelper.setBitmapShare(desc, ShareHelper.getAppShareUrl(), BitmapFactory.decodeResource(act.getResources(), R.drawable.app_icon_shuxiang));
                    shareHelper.openSharePanel();
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
                // The fallback re-parses the same text, so input without a "{" fails there too and
                // the URL is declined.
                return handException(url, act);
            }
        }
        return false;
    }

    private boolean handException(String url, Activity act) {
        try {
            url = Uri.decode(url);
            url = url.substring(url.indexOf("{"));
            JSONObject jsonObject = new JSONObject(url);
            // getString throws when a key is absent, so a missing title or desc ends in the catch
            // and a false return.
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");
            ShareHelper shareHelper = new ShareHelper(act);
            shareHelper.setTitle(title);
            shareHelper.setBitmapShare(desc, ShareHelper.getAppShareUrl(), BitmapFactory.decodeResource(act.getResources(), R.drawable.app_icon_shuxiang));
            shareHelper.openSharePanel();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
