/*
 * Sends a WeChat request built from an order's string map and returns what the WeChat API's
 * sendReq gives, or false when it cannot start. The api is created and registered with the app id
 * in the constructor, so startPay needs no further setup, and setListener must come before
 * startPay for a missing app to be reported. A map whose auto_renewal entry is "1" opens a
 * business webview with the pre-entrust id; any other map builds a PayReq, filling absent fields
 * from local defaults.
 */
package com.sx.wxpay;

import android.app.Activity;
import android.content.Intent;

import com.soltebex.pay.BasePay;
import com.soltebex.pay.PayListener;
import com.soltebex.pay.order.WXConstants;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import kit.Md5Util;

/**
 * WeChat pay channel (PayUtil.getSXPayByWx). startPay takes the order's parameters (a Map):
 * prepayId for a payment, or preEntrustWebId with auto_renewal "1" for an auto-renewal contract.
 * It hands the request to the WeChat app and returns whether WeChat took it; the result comes
 * back through PayEntryActivity.
 */
public class WXPayImp extends BasePay {
    /**
     * Created and registered once per instance, then reused for every request this channel sends.
     */
    private final IWXAPI api;
    private PayListener listener;

    public WXPayImp(Activity activity) {
        super(activity);
        api = WXAPIFactory.createWXAPI(activity, WXConstants.APP_ID(activity));
        api.registerApp(WXConstants.APP_ID(activity));
    }

    @Override
    public void setListener(PayListener payListener) {
        this.listener = payListener;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public Object startPay(Object payInfo) {
        // A payInfo that is not a Map gives false without telling the listener.
        if (!(payInfo instanceof Map)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) payInfo;
        Activity act = getActivity();
        // A missing activity or WeChat app is reported both through the listener, when one is set,
        // and by returning false.
        if (act == null || !api.isWXAppInstalled()) {
            if (listener != null) {
                listener.onPayFail("请先安装微信客户端");
            }
            return false;
        }
        // Only the exact string "1" chooses the contract path; that request carries just the
        // pre-entrust id, so no PayReq fields or signature are built.
        if ("1".equals(params.get(WXConstants.AUTO_RENEWAL))) {
            WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
            req.businessType = 12;
            HashMap<String, String> query = new HashMap<>();
            query.put("pre_entrustweb_id", params.get("preEntrustWebId"));
            req.queryInfo = query;
            return api.sendReq(req);
        }
        PayReq req = new PayReq();
        req.appId = WXConstants.APP_ID(act);
        // Each valueOr falls back when the order's value is null or empty; for example a partnerId
        // of "" takes the merchant id from WXConstants.
        req.partnerId = valueOr(params.get("partnerId"), WXConstants.MCH_ID(act));
        req.prepayId = params.get("prepayId");
        req.nonceStr = valueOr(params.get("nonceStr"), Md5Util.toMd5(String.valueOf(System.nanoTime())));
        // Seconds by integer division, for example 12345678 ms gives "12345".
        req.timeStamp = valueOr(params.get("timeStamp"), String.valueOf(System.currentTimeMillis() / 1000));
        req.packageValue = "Sign=WXPay";
        // Runs after every other field is set because sign() reads them from req; sign() is
        // evaluated even when the order supplies a sign, since arguments are evaluated before
        // valueOr picks one.
        req.sign = valueOr(params.get("sign"), sign(req, WXConstants.getApiKey(act)));
        return api.sendReq(req);
    }

    private static String valueOr(String value, String other) {
        return value == null || value.isEmpty() ? other : value;
    }

    /** WeChat's app pay signature: MD5 of the fields in name order and the key, upper case. */
    private static String sign(PayReq req, String key) {
        // A null field is written as "null" by string concatenation, so an order without prepayId
        // is signed over "prepayid=null".
        String text = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + key;
        return Md5Util.toMd5(text).toUpperCase();
    }

    @Override
    public void setParams(Object... objects) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
