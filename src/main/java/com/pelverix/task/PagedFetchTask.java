/*
 * Loads one page of books uploaded by a target, requiring the HIGH login level; the page and
 * target are fixed at construction.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.BookStoreApi;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.BookListPage;

public class PagedFetchTask extends AccountAuthenticatedTask {

    @Inject
    BookStoreApi userService;

    /**
     * The initializer of 1 is always replaced by the constructor argument.
     */
    int page=1;

    private String target;

    public PagedFetchTask(Context context, int page, String target) {
        super(context);
        this.page=page;
        this.target=target;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadItem(account);
    }

    /**
     * The account is not used in the request; only the target and page are sent.
     */
    protected BookListPage loadItem(Account account) throws Exception {
        return userService.getUploadedBooks(target,page);
    }

    /**
     * Returns the page that was requested.
     */
    public int getPage() {
        return page;
    }

    @Override
    public LoginLevel getCheckLoginLevel()
    {
        return LoginLevel.HIGH;
    }
}
