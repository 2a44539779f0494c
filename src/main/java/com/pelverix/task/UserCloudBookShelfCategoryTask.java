/*
 * Fetches the cloud bookshelf categories; run() ignores the account and returns
 * cloudService.getCategories() as an UploadPage. The task declares LoginLevel.HIGH as its login
 * check level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import ad.model.UploadPage;
import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

public class UserCloudBookShelfCategoryTask extends AccountAuthenticatedTask {

    public UserCloudBookShelfCategoryTask(Context context) {
        super(context);
    }

    @Inject
    ReaderApi cloudService;

    @Override
    public AccountAuthenticatedTask.LoginLevel getCheckLoginLevel() {
        return AccountAuthenticatedTask.LoginLevel.HIGH;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadBookShelfCategory(account);
    }

    protected UploadPage loadBookShelfCategory(Account account) throws Exception {
        return cloudService.getCategories();
    }

}
