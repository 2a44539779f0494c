/*
 * Calls ServerApi.shareGroupBook with the username and password given at construction and returns
 * its Boolean as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import app.api.ServerApi;

public class CredentialVerifyTask extends BaseRoboAsyncTask {

    @Inject
    ServerApi credentialService;

    String username;
    String password;

    @Override
    protected Object run() throws Exception {
        return this.verifyCredentials();
    }

    public CredentialVerifyTask(Context context, String username,String password) {
        super(context);
        this.username = username;
        this.password = password;
    }

    protected Boolean verifyCredentials() throws Exception {
        return credentialService.shareGroupBook(username, password);
    }

}
