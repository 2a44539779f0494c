/*
 * Loads invite banner info from ReaderApi for an authenticated account at LoginLevel.NORMAL. run()
 * passes the account to loadInviteInfo().
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.BannerList;

public class GetInviteInfoTask extends AccountAuthenticatedTask<BannerList> {

    @Inject
    ReaderApi inviteService;

    @Override
    protected BannerList run(Account account) throws Exception {
        return loadInviteInfo(account);
    }

    public GetInviteInfoTask(Context context){
        super(context);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

    protected BannerList loadInviteInfo(Account account) throws Exception {
        // A null account short-circuits to a null result without any network request.
        if(account==null){
            return null;
        }
        return inviteService.getBannerInfo();
    }
}
