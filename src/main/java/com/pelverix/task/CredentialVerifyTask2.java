/*
 * Registers an account through ReaderApi using the password, verification code, region and token,
 * and returns the Boolean the server gives. The account and password can be read back through
 * getters after the task ends.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.ReaderApi;

public class CredentialVerifyTask2 extends BaseRoboAsyncTask {

    String account;

    String password;

    String code;

    String region;

    String token;

    @Override
    protected Object run() throws Exception {
        return verify();
    }

    public CredentialVerifyTask2(Context context,String account, String password,String code,String region,String token) {
        super(context);
        this.account = account;
        this.password = password;
        this.code = code;
        this.region = region;
        this.token = token;
    }

    protected Boolean verify() throws Exception {
        return ReaderApi.getInstance().register(this.account,password,code,region,token);
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * One retry is allowed, so a failed registration request may be sent a second time.
     */
    @Override
    protected int getRetryCount() {
        return 1;
    }
}
