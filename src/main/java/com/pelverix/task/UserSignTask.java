/*
 * Calls the server API's userSign for the logged-in user and returns its GoldInfo as the task
 * result; the account argument is not passed to the call, and the task requests a HIGH login
 * level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.GoldInfo;
import app.api.ServerApi;

/**
 * 用户签到
 */

public class UserSignTask extends AccountAuthenticatedTask {

    @Inject
    ServerApi signService;

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadSignInfo(account);
    }

    public UserSignTask(Context context) {
        super(context);
    }

    /**
     * Exceptions from userSign propagate out of run.
     */
    protected GoldInfo loadSignInfo(Account account) throws Exception {
        return signService.userSign();
    }

}
