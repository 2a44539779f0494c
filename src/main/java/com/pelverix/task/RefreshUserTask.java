package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;

/**
 * Reloads the user's coin and coupon balances, and the VIP state unless turned off, as
 * UserInfoSyncTask does; its result is the user.
 */
public class RefreshUserTask extends BaseRoboAsyncTask<User> {

    private final String userId;
    private boolean syncVip = true;

    public RefreshUserTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected User run() throws Exception {
        return new UserInfoSyncTask(getContext(), userId).setSyncVip(syncVip).syncUser();
    }

    public RefreshUserTask setSyncVip(boolean syncVip) {
        this.syncVip = syncVip;
        return this;
    }
}
