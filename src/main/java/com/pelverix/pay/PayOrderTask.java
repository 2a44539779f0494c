package com.pelverix.pay;

import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;

import tracker.ActivityTracker;

/**
 * A task that creates and pays an order: it runs once (no retry, so a failed run never pays a
 * second time) and asks for a high login when the app requires one.
 */
public abstract class PayOrderTask<T> extends AccountAuthenticatedTask<T> {

    protected PayOrderTask(Context context) {
        super(context);
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return ActivityTracker.isHighLoginRequired() ? LoginLevel.HIGH : LoginLevel.NORMAL;
    }
}
