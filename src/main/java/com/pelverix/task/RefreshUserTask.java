package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import app.api.ServerApi;

/**
 * Reloads the logged-in user (balance, VIP ...) from the server by signing in again with the kept
 * token, and keeps it; the stored user when the id is not the logged-in one.
 */
public class RefreshUserTask extends BaseRoboAsyncTask<User> {

    private final String userId;

    public RefreshUserTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected User run() throws Exception {
        User user = UserManager.getLoginUser();
        if (user == null || userId == null || !userId.equals(user.getUserID())) return user;
        User fresh = ServerApi.getInstance().loginByPassword(userId, user.getLgaxy(), "RefreshUserTask");
        if (fresh == null) return user;
        UserManager.saveLoginUser(fresh, "RefreshUserTask");
        return fresh;
    }
}
