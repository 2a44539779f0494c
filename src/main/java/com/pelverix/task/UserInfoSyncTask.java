package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.CoinBalance;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import app.api.ReaderApi;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Refreshes the current user's coin and coupon balance from the server and saves it to the local
 * user record. By default it then syncs VIP info for the given user id. The chainable setters
 * requestDelay and setSyncVip must be called before the task runs to affect it.
 */
public class UserInfoSyncTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi userService;

    @Inject
    UserDao userDao;

    private final String userId;

    private final long delayMillis = 2000L;

    private final AtomicBoolean delayRequested = new AtomicBoolean(false);

    @Override
    protected Object run() throws Exception {
        return this.syncUser();
    }

    boolean syncVip = true;

    public UserInfoSyncTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    protected User syncUser() throws Exception {
        // After requestDelay, the sync waits 2000 ms first; an interrupted sleep is printed and
        // the sync continues.
        if (delayRequested.get()) {
            try {
                Thread.sleep(delayMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CoinBalance coinBalance = userService.loadDefaultInfo();
        User user = UserManager.getCurrentUser();
        // With no balance from the server, the current user is returned unchanged and the VIP sync
        // is skipped.
        if (coinBalance == null)
            return user;

        int coin = coinBalance.getCoin();
        int coupon = coinBalance.getCoupon();
        if (user != null) {
            user.setAndroidGoldNum(coin);
            // The coupon count is stored as a string in the user's extra1 field.
            user.setExtra1("" + coupon);
            userDao.saveOrUpdateUser(user);
        }

        // VIP sync runs even when there is no current user, since it needs only the id given at
        // construction.
        if (syncVip) {
            LoginTask.syncVIPInfo(userId, true);
        }
        return user;
    }

    @Override
    public boolean isSingleTask() {
        return true;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    public UserInfoSyncTask setSyncVip(boolean syncVip) {
        this.syncVip = syncVip;
        return this;
    }

    public UserInfoSyncTask requestDelay() {
        this.delayRequested.set(true);
        return this;
    }
}
