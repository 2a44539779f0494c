/*
 * Wraps the Alipay SDK for app payment, authorization and H5 URL interception. Results go back to
 * the caller or, for interception, to a PayListener. One PayTask, built in the constructor, is
 * used for both paying and URL interception. PayResult pulls the status fields out of the SDK's
 * result map.
 */
package com.soltebex.pay.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.soltebex.pay.BasePay;
import com.soltebex.pay.PayListener;

import java.util.Map;

public class PayImplByZFB extends BasePay {

    /**
     * Built once from the constructor's activity and reused by startPay and payInterceptorWithUrl.
     */
    private final PayTask payTask;

    public PayImplByZFB(Activity act) {
        super(act);
        payTask = new PayTask(act);
    }

    private PayListener listener;

    @Override
    public void setListener(PayListener payListener) {
        this.listener = payListener;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public Object startPay(Object payInfo) {
        // A null payInfo throws here. payV2 returns its result map directly, and only the
        // resultStatus value is handed back, which is null when the map lacks that key.
        String orderInfo = payInfo.toString();

        Map<String, String> result = payTask.payV2(orderInfo, true);
        PayResult payRet=new PayResult(result);
        return payRet.getResultStatus();
    }

    @Override
    public void setParams(Object... objects) {

    }

    @Override
    public Object auth(Object... objects) {
        // Uses the first argument's text and throws if no argument is passed.
        return  new AuthTask(getActivity()).authV2(objects[0].toString(), true);
    }

    @Override
    public Object payInterceptorWithUrl(Object... objects) {
        // Returns whether the SDK took over the URL. Any exception is printed and gives false. The
        // listener hears only of a non-blank return URL, and a null or blank result sends no
        // callback.
        boolean isCallBack=false;
        try {
            isCallBack = payTask.payInterceptorWithUrl(objects[0].toString(), true, new H5PayCallback() {

                @Override
                public void onPayResult(final H5PayResultModel result) {
                    if (result == null) {
                        return;
                    }
                    final String url = result.getReturnUrl();
                    if (url != null && url.trim().length() > 0) {
                        if (null != listener) {
                            listener.onPaySuc(url);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return isCallBack;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
    }

    /**
     * 支付结果: Alipay's (resultStatus, result, memo), or the server's for a subscription paid
     * now (resultCode, responseData).
     */
    public static class PayResult {

        private String resultStatus;
        private String resultCode;
        private Map<String, String> responseData;
        private String result;
        private String memo;

        /**
         * Only resultStatus, result and memo are filled. resultCode and responseData are never
         * set, so their getters return null. A null map leaves every field null, and any other
         * keys are ignored.
         */
        PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }

        public String getResultCode() {
            return resultCode;
        }

        public Map<String, String> getResponseData() {
            return responseData;
        }
    }
}
