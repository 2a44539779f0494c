/*
 * Asks ReaderApi's shared instance whether the user has subscribed, and on success stores the flag
 * through UserManager.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.UserManager;

/**
 * <p><b>描述: <b>任务，判断当前用户是否已订阅微信公众号，并保存结果</p>
 */
public class IsSubscribeByWeiXinRechargeTask extends BaseRoboAsyncTask<Boolean>{

    public IsSubscribeByWeiXinRechargeTask(Context context){
        super(context);
    }

    @Override
    protected Boolean run() throws Exception {
        return loadSubscribeState();
    }

    @Override
    protected void onSuccess(Boolean t) throws Exception {
        // onSuccess is routed through saveSubscribeState(), which runs the base onSuccess first
        // and then saves the flag. If the base call throws, the flag is not saved.
        this.saveSubscribeState(t);
    }

    protected Boolean loadSubscribeState() throws Exception {
        return ReaderApi.getInstance().isSubscribe();
    }

    protected void saveSubscribeState(Boolean subscribed) throws Exception{
        super.onSuccess(subscribed);
        UserManager.saveSubscribeFlag(subscribed);
    }

}
