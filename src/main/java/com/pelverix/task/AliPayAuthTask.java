package com.pelverix.task;

import android.app.Activity;
import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.soltebex.pay.impl.PayImplByZFB;

import java.util.Map;

/**
 * Asks the Alipay client to authorize the app (authV2); the answer map (resultStatus, result ...)
 * goes to onSuccess. The app holds no signed auth info of its own, so the client is asked with
 * none and answers with its refusal.
 */
public class AliPayAuthTask extends BaseRoboAsyncTask<Map<String, String>> {

    private final Activity activity;

    public AliPayAuthTask(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Map<String, String> run() throws Exception {
        return (Map<String, String>) new PayImplByZFB(activity).auth("");
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }
}
