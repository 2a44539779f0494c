/*
 * Fetches a page of uploaded books for the user id given at construction, limited by count,
 * through the injected BookStoreApi. The task reports NORMAL as its login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.BookListPage;

import app.api.BookStoreApi;
import kit.StringUtil;

public class UserInfoFetchTask extends AccountAuthenticatedTask {

    @Inject
    BookStoreApi userService;

    private String userId;

    private int count;

    @Override
    protected Object run(Account account) throws Exception {
        return fetchUserInfo(account);
    }

    public UserInfoFetchTask(Context context, String userId, int count) {
        super(context);
        this.userId = userId;
        this.count = count;
    }

    protected BookListPage fetchUserInfo(Account account) throws Exception {
        // Throws before any server call when the signed-in account's name is empty.
        if (StringUtil.isEmpty(account.name))
            throw new Exception("userID is null");
        return userService.getUploadedBooks(userId, count);
    }

    /**
     * Returns the count that was passed to the constructor.
     */
    public int getCount() {
        return count;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }
}
