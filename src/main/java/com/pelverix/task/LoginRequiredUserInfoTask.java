/*
 * Loads circle invitation info for a user id through the injected ServerApi once the account check
 * in AccountAuthenticatedTask passes. It always requests login level HIGH.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.CircleInvitation;

import app.api.ServerApi;

public class LoginRequiredUserInfoTask extends AccountAuthenticatedTask {

    @Inject
    ServerApi repository;

    private String userId;

    public LoginRequiredUserInfoTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    protected CircleInvitation loadUserInfo(Account authAccount) throws Exception {
        return repository.loadCircleInfo(userId);
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadUserInfo(account);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }

}
