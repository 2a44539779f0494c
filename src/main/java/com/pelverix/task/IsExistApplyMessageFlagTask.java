/*
 * Asks the server through the injected ReaderApi whether an apply-message flag exists.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.AdvSwitch;

/**
 * <p><b>描述: <b>请求是否存在申请消息标记，IM 未开启时直接返回 false </p>
 */
public class IsExistApplyMessageFlagTask extends BaseRoboAsyncTask<Boolean>{

    @Inject
    ReaderApi messageService;

    public IsExistApplyMessageFlagTask(Context context){
        super(context);
    }

    @Override
    protected Boolean run() throws Exception {
        return checkApplyMessageFlag();
    }

    protected Boolean checkApplyMessageFlag() throws Exception {
        // The IM switch is checked first, so no request is made when it is off. Otherwise the
        // server's Boolean is returned as it is.
        if(!AdvSwitch.im_is_opened()){
            return false;
        }
        return messageService.getApplyMsgFlag();
    }

}
