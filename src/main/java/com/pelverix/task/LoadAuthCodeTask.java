/*
 * Fetches a verification-code image from ReaderApi as a Bitmap and returns it as the task result,
 * with no caching; service exceptions propagate out of run.
 */
package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.ReaderApi;
import javax.inject.Inject;

/**
 * 加载验证码(如注册,重置密码时候)
 */
public class LoadAuthCodeTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi authService;

    public LoadAuthCodeTask(Context context) {
        super(context);
    }

    protected Bitmap loadAuthCode() throws Exception {
        return authService.getValidCodeImage();
    }

    @Override
    protected Object run() throws Exception {
        return loadAuthCode();
    }
}
