/*
 * Fetches an auth token for the current user id and stores it in a static field guarded by a lock,
 * which setToken and getToken share across threads and instances. run always returns null, so
 * callers read the result through getToken. With no user or an empty id, the stored token is left
 * unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import analytics.AuthToken;
import app.api.ReaderApi;
import kit.StringUtil;

/**
 * 读取上线Token
 */
public class LoadTokenTask extends BaseRoboAsyncTask<AuthToken> {
    
    private static final Object token_lock_obj=new Object();
    private static AuthToken token=null;
    
    @Inject
    ReaderApi mService;
    
    public static void setToken(AuthToken token){
        synchronized (token_lock_obj){
            LoadTokenTask.token=token;
        }
    }
    
    public static AuthToken getToken(){
        synchronized (token_lock_obj){
            return token;
        }
    }

    public LoadTokenTask(Context context) {
        super(context);
    }

    @Override
    protected AuthToken run() throws Exception {
        // Creates a ReaderApi directly when injection has left the field null.
        if(mService==null){
            mService=new ReaderApi();
        }
        User u = UserManager.getCurrentUser();
        if(u==null){
            return null;
        }
        String uid = u.getUserID();
        if(StringUtil.isEmpty(uid)){
            return null;
        }
        AuthToken token=mService.getTokenForUid(uid);
        // A null response keeps the previously stored token.
        if(token!=null){
            setToken(token);
        }
        return null;
    }
}
