/*
 * Requests a sign card by passing the logged-in account name to the shared ServerApi instance,
 * returning the SignCard typed as the task result; the task requests a HIGH login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.SignCard;
import app.api.ServerApi;

/**
 *
 用户领取签到卡Task
 */
public class WelfareGetSignCardTask extends AccountAuthenticatedTask<SignCard>{
    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }

    @Override
    protected SignCard run(Account account) throws Exception {
        return loadSignCard(account);
    }

    public WelfareGetSignCardTask(Context context) {
        super(context);
    }

    /**
     * Unlike UserSignTask, this call sends the account name explicitly; a null or empty name is
     * passed through unchecked.
     */
    protected SignCard loadSignCard(Account account) throws Exception {
        String userName=account.name;
        return ServerApi.getInstance().getSignWelfareCard(userName);
    }
}
