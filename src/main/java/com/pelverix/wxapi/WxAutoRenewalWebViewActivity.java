package com.pelverix.wxapi;

import android.content.Context;
import android.content.Intent;

import com.pelverix.activity.WebViewActivity;

/**
 * The page where a WeChat auto-renewal subscription paid now is paid and signed.
 */
public class WxAutoRenewalWebViewActivity extends WebViewActivity {

    public static Intent createIntent(Context context, String url) {
        return createIntent(context, "微信支付", url, false).setClass(context, WxAutoRenewalWebViewActivity.class);
    }
}
