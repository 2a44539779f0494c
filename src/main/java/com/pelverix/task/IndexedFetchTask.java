/*
 * Claims the welfare item at the index given at construction and returns its RewardInfo. This
 * requires the HIGH login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.RewardInfo;

/**
 * 按索引读取某项的TAsk
 */
public class IndexedFetchTask extends AccountAuthenticatedTask
{
    @Inject
    ReaderApi bookService;
    
    private int index;
    
    public IndexedFetchTask(Context context, int index)
    {
        super(context);
        this.index = index;
    }
    
    @Override
    protected Object run(Account account) throws Exception
    {
        return loadItem(account);
    }
    
    /**
     * The account only gates the task through the login check; the request sends nothing but the
     * index.
     */
    protected RewardInfo loadItem(Account account) throws Exception
    {
        return bookService.takeWelfare(this.index);
    }
    
    /**
     * Returns the requested index so the caller can match it to the result.
     */
    public int getIndex()
    {
        return index;
    }

    @Override
    public LoginLevel getCheckLoginLevel()
    {
        return LoginLevel.HIGH;
    }
}
