package app.download2;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.R1Activity;
import com.pelverix.pay.PayType;

import java.lang.reflect.Type;
import java.util.Map;

import kit.GsonUtil;
import kit.StringUtil;

public class RechargeUrlHandler implements UrlHandler{
    @Override
    public boolean handUrl(WebView view, String url, Activity act, Map<String, String> ext) {
        if(url.startsWith("protocol://recharge")){
            String js=Uri.parse(url).getQueryParameter("jsondata");
            if(StringUtil.isEmpty(js)){
                return false;
            }
            // Stays null on a JSON syntax error, which, like an empty object, declines the URL
            // below.
            Map<String,String> rechargeData=null;
            try{
                Type type=new TypeToken<Map<String,String>>(){}.getType();
                rechargeData = GsonUtil.getGson().fromJson(js,type);
            }catch (JsonSyntaxException e){
            }
            if(rechargeData==null||rechargeData.size()==0){
                return false;
            }
            String payWayStr=rechargeData.get("payway");
            if( StringUtil.isEmpty(payWayStr)){
                payWayStr=PayType.alipay.name();
            }
            PayType payType=null;
            for (PayType pk : PayType.values()) {
                if (pk.name().equalsIgnoreCase(payWayStr)) {
                    payType = pk;
                    break;
                }
            }
            if(payType==null){
                payType=PayType.alipay;
            }
            // The URL counts as handled as soon as the screen is started.
            act.startActivity(R1Activity.createIntent(act,"H5"));
            return true;
        }
        return false;
    }
}
