/*
 * Calls ServerApi.bindMaster with the user id given at construction and returns the resulting
 * InviteReward. The task reports HIGH as its login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.InviteReward;

import app.api.ServerApi;

public class UserDetailTask extends AccountAuthenticatedTask {

    @Inject
    ServerApi accountService;

    private String userId;

    @Override
    protected Object run(Account account) throws Exception {
        return fetchInviteReward(account);
    }

    public UserDetailTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    protected InviteReward fetchInviteReward(Account account) throws Exception {
        return accountService.bindMaster(userId);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }
}
