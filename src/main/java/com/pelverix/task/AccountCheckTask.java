/*
 * Asks the injected ReaderApi to send a verification code to the given account and returns the
 * Boolean it reports.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import app.api.ReaderApi;

public class AccountCheckTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi userService;

    /**
     * Public and mutable, so code holding the task can read or change it directly.
     */
    public String account;

    @Override
    protected Object run() throws Exception {
        return checkAccount();
    }

    public AccountCheckTask(Context context, String account) {
        super(context);
        this.account = account;
    }

    protected Boolean checkAccount() throws Exception {
        return userService.sendVerifyCode(account);
    }
}
