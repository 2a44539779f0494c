/*
 * Signs the account in for the given date through ServerApi.signWelfare, logs the gold awarded and
 * returns it. The task reports HIGH as its login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;

import app.api.ServerApi;
import com.core.sdk.core.Logger;

public class WelfareSignTask extends AccountAuthenticatedTask<Integer> {

    String signDate;

    @Override
    protected Integer run(Account account) throws Exception {
        return signIn(account);
    }

    public WelfareSignTask(Context context, String signDate) {
        super(context);
        this.signDate = signDate;
    }

    protected Integer signIn(Account account) throws Exception {
        // The initial 0 is overwritten by the server result, so the task returns whatever
        // signWelfare gives.
        Integer gold = 0;
        // The account name serves as the user id for the sign-in call.
        String currUserId = account.name;
        gold = ServerApi.getInstance().signWelfare(currUserId, signDate); // 签到得金币
        Logger.i("WelfareSignTask", "签到成功 gold:" + gold + "  signDate:" + signDate);
        return gold;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }

}
