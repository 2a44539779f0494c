/*
 * Account task at the NORMAL login level that returns the account name. Cancelling the login
 * either finishes the hosting activity or is swallowed. Any other exception goes to the base
 * handler.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;

public class CheckLoginTask extends AccountAuthenticatedTask {

    @Override
    protected Object run(Account account) throws Exception {
        return this.getAccountName(account);
    }

    public CheckLoginTask(Context context) {
        super(context);
    }
    
    public CheckLoginTask(Context context,boolean finishOnCancel) {
        super(context);
        this.finishOnCancel=finishOnCancel;
    }

    protected String getAccountName(Account account) throws Exception {
        return account.name;
    }

    /**
     * Defaults to true, so the one-argument constructor finishes the activity on cancel.
     */
    private boolean finishOnCancel = true;

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // A cancellation never reaches super.onException. With a non-Activity context, or with
        // finishOnCancel false, it is silently dropped.
        if (e instanceof OperationCanceledException) {
            if ((getContext() instanceof Activity) && finishOnCancel) {
                ((Activity) getContext()).finish();
            }
        } else
            super.onException(e);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }
}
