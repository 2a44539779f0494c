/*
 * Fetches the signed-in account's coupon record list at normal login level, passing the filter
 * given at construction; run hands the account straight to loadLists.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.CouponRecord;

import java.util.List;

import kit.StringUtil;

public class AccountListTask extends AccountAuthenticatedTask
{
    @Inject
    ReaderApi accountService;
    
    private String filter;
    
    public AccountListTask(Context context,String filter)
    {
        super(context);
        this.filter=filter;
    }
    
    @Override
    public LoginLevel getCheckLoginLevel()
    {
        return LoginLevel.NORMAL;
    }
    
    @Override
    protected Object run(Account account) throws Exception
    {
        return loadLists(account);
    }
    
    protected List<CouponRecord> loadLists(Account account) throws Exception
    {
        // With no account, or an empty account name, the result is null and the service is never
        // called, so callers must handle a null list.
        if (account == null || StringUtil.isEmpty(account.name))
        {
            return null;
        }
        return accountService.getCouponItemList(account.name,filter);
    }
}
