/*
 * Loads a page of VIP books from the injected BookStoreApi, filtered by the type, AccountTarget
 * and key given at construction. The page is returned as the task result, and getType returns the
 * type the query used.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookListPage;

import app.api.BookStoreApi;
import types.AccountTarget;

public class ServerAccountTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi userService;

    private AccountTarget target;

    private String key;

    private int type;

    @Override
    protected Object run() throws Exception {
        return fetchAccount();
    }

    public ServerAccountTask(Context context, AccountTarget target, String key, int type) {
        super(context);
        this.target = target;
        this.key = key;
        this.type = type;
    }

    protected BookListPage fetchAccount() throws Exception {
        return userService.getVipBooksByConditions(type, this.target, key);
    }

    public int getType() {
        return type;
    }


}
