/*
 * Registers an account by phone through ReaderApi with the given password and token, and returns
 * the server's Boolean. The account and password stay available through getters after the run.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.ReaderApi;

public class CredentialCheckTask extends BaseRoboAsyncTask {

    String account;

    String password;

    String token;

    @Override
    protected Object run() throws Exception {
        return checkCredentials();
    }

    public CredentialCheckTask(Context context,String account, String password,String token) {
        super(context);
        this.account = account;
        this.password = password;
        this.token = token;
    }

    protected Boolean checkCredentials() throws Exception {
        return ReaderApi.getInstance().registerByPhone(this.account,password,token);
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

}
