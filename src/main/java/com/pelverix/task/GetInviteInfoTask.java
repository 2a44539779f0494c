package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.LandImage;

public class GetInviteInfoTask extends AccountAuthenticatedTask<LandImage> {

    @Inject
    ReaderApi inviteService;

    @Override
    protected LandImage run(Account account) throws Exception {
        return loadInviteInfo(account);
    }

    public GetInviteInfoTask(Context context){
        super(context);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

    /**
     * Without an account, null is returned and no request is made. Otherwise the banner info from
     * inviteService is returned unchanged.
     */
    protected LandImage loadInviteInfo(Account account) throws Exception {
        if(account==null){
            return null;
        }
        return inviteService.getBannerInfo();
    }
}
