/*
 * Fetches the bean welfare list for the logged-in account through ReaderApi, running as an
 * account-authenticated task that requires LoginLevel.NORMAL.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.Welfare;

import java.util.List;

/**
 * <p><b>描述: <b>任务，获取豆福利信息</p>
 */
public class GetBeanWelfaresTask extends AccountAuthenticatedTask<List<Welfare>>{

    @Inject
    ReaderApi welfareService;

    /**
     * Type filter sent to the server as a string. The default -1, or any negative value, means no
     * filter, and null is passed instead.
     */
    int welfareType=-1;

    @Override
    protected List<Welfare> run(Account account) throws Exception {
        return loadBeanWelfares(account);
    }

    public GetBeanWelfaresTask(Context context){
        super(context);
    }

    protected List<Welfare> loadBeanWelfares(Account account) throws Exception {
        // Without an account no request is made and the result is null.
        if(account==null){
            return null;
        }
        if(welfareType>-1){
            return welfareService.getBeansWelfares(welfareType+"");
        }
        return welfareService.getBeansWelfares(null);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }
}
