package com.pelverix.pay;

import android.content.Intent;

import paysdk.TaskStatusCallback;

/**
 * A pay channel plugged in by class name (see InjectPayExecutor).
 */
public interface PayExecutor {

    void setTaskStatus(TaskStatusCallback callback);

    void startPay(Object payConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();
}
