/*
 * Signs the user in for gold of the given type, then loads the reward box and stores the gold
 * count on it. The whole load is padded to last at least two seconds, and the task reports the
 * HIGH login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.SignReward;

import app.api.ServerApi;

public class GoldInfoTask extends AccountAuthenticatedTask<SignReward> {

    String type;

    long startTime;

    @Override
    protected SignReward run(Account account) throws Exception {
        return loadGoldInfo(account);
    }

    public GoldInfoTask(Context context, String type) {
        super(context);
        this.type = type;
    }

    protected SignReward loadGoldInfo(Account account) throws Exception {
        startTime = System.currentTimeMillis();
        String userId = account.name;
        Integer gold = ServerApi.getInstance().signWelfare(userId, type); // 签到得金币
        SignReward sr = ServerApi.getInstance().getSignWelfareRewardBox(userId);
        sr.setGold(gold);
        // For example, if both calls take 500 ms the thread sleeps 1500 ms; at 2000 ms or more it
        // returns at once.
        long used = System.currentTimeMillis() - startTime;
        if (used < 2000)
            Thread.sleep(2000 - used);
        return sr;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }
}
