/*
 * Claims a reward for a cid at normal login level, sending it to the reader service as a one-entry
 * parameter map.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import java.util.HashMap;
import java.util.Map;

import app.pay.ReceiveReward;

public class CidInfoTask extends AccountAuthenticatedTask
{
    @Inject
    ReaderApi service;
    
    private String cid;
    
    public CidInfoTask(Context context, String cid)
    {
        super(context);
        this.cid = cid;
    }

    @Override
    public LoginLevel getCheckLoginLevel()
    {
        return LoginLevel.NORMAL;
    }


    @Override
    protected Object run(Account account) throws Exception
    {
        return loadCidInfo(account);
    }
    
    protected ReceiveReward loadCidInfo(Account account) throws Exception
    {

        // With no account, the result is null and nothing is sent.
        if(account==null)
            return null;

        // A null or empty cid is rejected before any network call.
        if(cid==null||cid.length()==0)
            throw new IllegalArgumentException(
                    "api params 'Cid' is null!");

        Map<String,Object> ps=new HashMap<>();
        // The service reads the value under the exact key "Cid", so the casing of the key matters.
        ps.put("Cid",this.cid);

        return service.receiveReward(ps);
    }
}
