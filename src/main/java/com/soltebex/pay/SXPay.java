package com.soltebex.pay;

import android.content.Intent;

/**
 * One pay channel (Alipay, UnionPay, WeChat ...): started with its order data, it reports the
 * outcome through its PayListener or its return value.
 */
public interface SXPay {

    void setListener(PayListener payListener);

    void onNewIntent(Intent intent);

    /** Starts paying; what it returns (a result code, a launch status) is channel specific. */
    Object startPay(Object payInfo);

    void setParams(Object... objects);

    Object auth(Object... objects);

    Object payInterceptorWithUrl(Object... objects);

    void handPaypalService(boolean success);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
