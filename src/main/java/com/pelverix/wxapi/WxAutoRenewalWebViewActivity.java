package com.pelverix.wxapi;

import android.content.Context;
import android.content.Intent;

import com.pelverix.activity.WebViewActivity;

/**
 * The page where a WeChat auto-renewal subscription paid now is paid and signed.
 */
public class WxAutoRenewalWebViewActivity extends WebViewActivity {

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WxAutoRenewalWebViewActivity.class);
        intent.putExtra("title", "微信支付");
        intent.putExtra("url", url);
        intent.putExtra("check_login", false);
        return intent;
    }
}
