/*
 * Requests the unread book-circle message count in an account-authenticated task at
 * LoginLevel.NORMAL.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ServerApi;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.CircleCountInfo;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/**
 * 获取书圈未读消息数，临时用户不请求
 */
public class GetBookCircleUnReadMsgCount extends AccountAuthenticatedTask<CircleCountInfo> {
    public GetBookCircleUnReadMsgCount(Context context) {
        super(context);
    }

    @Inject
    ServerApi messageService;

    @Override
    protected CircleCountInfo run(Account account) throws Exception{
        return loadUnReadCount(account);
    }

    protected CircleCountInfo loadUnReadCount(Account account) throws Exception {
        // The check uses the logged-in user from UserManager, not the account passed in. With no
        // logged-in user, or a temporary one, the server is not asked and null is returned, so
        // callers must handle a null CircleCountInfo.
        User user = UserManager.getLoginUser();
        if (user!=null&&!user.isTempUser()) {
            return messageService.getCircleUnreadMsgCount();
        }
        return null;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

}
