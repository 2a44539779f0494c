/*
 * Runs at normal login level and sends the token given at construction to saveUserCategories for
 * the authenticated account, returning the service's Boolean.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import kit.StringUtil;

public class CheckUserTask extends AccountAuthenticatedTask
{

    @Inject
    ReaderApi service;

    String token;
    
    public CheckUserTask(Context context,String token)
    {
        super(context);
        this.token=token;
    }

    @Override
    protected Object run(Account account) throws Exception
    {
        return checkUser(account);
    }

    protected Boolean checkUser(Account account) throws Exception
    {
        // The account name serves as the user id.
        String userId = account.name;
        // An empty name fails the task with an exception instead of returning false, so a failed
        // check and a false result stay distinguishable.
        if(StringUtil.isEmpty(userId)){
            throw new Exception("userId is null");
        }
        return service.saveUserCategories(userId,token);
    }

    @Override
    public LoginLevel getCheckLoginLevel()
    {
        return LoginLevel.NORMAL;
    }
}
