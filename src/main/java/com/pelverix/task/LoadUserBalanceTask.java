/*
 * Loads the coin balance through ReaderApi once AccountAuthenticatedTask supplies an account, with
 * the login check level set to NORMAL. It returns null without a request when the account is null
 * or its name is empty; the name itself is not passed to the service.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.CoinBalance;

import app.api.ReaderApi;
import kit.StringUtil;

/**
 * 加载用户余额
 */
public class LoadUserBalanceTask extends AccountAuthenticatedTask {

    @Inject
    ReaderApi service;

    public LoadUserBalanceTask(Context context) {
        super(context);
    }

    protected CoinBalance loadBalance(Account account) throws Exception {
        if((account)==null || StringUtil.isEmpty(account.name)){
            return null;
        }
        return service.loadDefaultInfo();
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadBalance(account);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }
}
