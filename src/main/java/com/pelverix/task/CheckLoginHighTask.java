/*
 * Account task that demands the HIGH login level. Its run returns null, so the task yields no
 * value of its own.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;

public class CheckLoginHighTask extends AccountAuthenticatedTask<Void> {

    public CheckLoginHighTask(Context context) {
        super(context);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }

    @Override
    protected Void run(Account account) throws Exception {
        return null;
    }
}
