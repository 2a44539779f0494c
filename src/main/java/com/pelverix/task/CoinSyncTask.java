/*
 * Fetches reward info for a user id and token from the store API. When the response contains
 * "coin", that value is stored as the logged-in user's gold count through UserDao. It runs as an
 * account-authenticated task at the NORMAL login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import app.api.BookStoreApi;

import java.util.Map;

public class CoinSyncTask extends AccountAuthenticatedTask {

    @Inject
    BookStoreApi service;

    @Inject
    UserDao userDao;

    private String userId;
    private String token;



    @Override
    protected Object run(Account account) throws Exception {
        return syncCoin(account);
    }


    public CoinSyncTask(Context context, String userId, String token) {
        super(context);
        this.userId = userId;
        this.token = token;
    }

    protected Boolean syncCoin(Account account) throws Exception{
        Map<String, String> infoMap = service.getRewardInfo(userId, token);
        // Only a null response returns false. A missing "coin" key, no logged-in user or an
        // unparsable value still ends with true.
        if (infoMap == null) return false;
        try {
            if (infoMap.containsKey("coin")) {
                User user = UserManager.getLoginUser();
                if (user != null) {
                    // Non-numeric text makes Float.parseFloat throw, which the catch below logs.
                    // The user updated is the current login user, not one looked up by userId.
                    user.setAndroidGoldNum(Float.parseFloat(infoMap.get("coin")));
                    userDao.saveOrUpdateUser(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

}
