/*
 * Background task that checks an account and password of a given type through the injected
 * CardService; run hands the Boolean from request back as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.CardService;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

public class CheckAccountTask extends BaseRoboAsyncTask {

    @Inject
    CardService accountService;

    private String account;

    private String password;

    private int type;

    public CheckAccountTask(Context context, String account, String password, int type) {
        super(context);
        this.account = account;
        this.password = password;
        this.type = type;
    }

    /**
     * The three values come from the constructor and are passed to checkAccount unchanged.
     */
    protected Boolean request() throws Exception {
        return accountService.checkAccount(this.account, this.password, this.type);
    }

    @Override
    protected Object run() throws Exception {
        return request();
    }
}
