/*
 * Account-bound task that returns the books the signed-in user has marked as loved. It asks
 * BookStoreApi by the account's name and requests the NORMAL login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import java.util.List;

import com.pelverix.model.Book;
import app.api.BookStoreApi;

public class BookListByUserLoveTask extends AccountAuthenticatedTask {
    @Inject
    BookStoreApi bookService;

    @Override
    public Object run(Account account) throws Exception {
        return loadLovedBooks(account);
    }

    public BookListByUserLoveTask(Context context) {
        super(context);
    }


    public List<Book> loadLovedBooks( Account account) throws Exception {
        // The account name is the only user identifier sent. No other field of the Account is
        // read.
        return bookService.getUserLoveBooks(account.name);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
