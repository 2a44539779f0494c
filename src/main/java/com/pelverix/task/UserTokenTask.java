package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.AppTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import app.api.ReaderApi;
import kit.PhoneUtil;

/**
 * Requests a string from ReaderApi.clickAd for an AppTask, sending the task id, the device IMEI
 * and the current user's id. The AppTask stays readable afterwards through getBook.
 */
public class UserTokenTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi userService;

    private AppTask book;

    @Override
    protected Object run() throws Exception {
        return this.requestToken();
    }

    public UserTokenTask(Context context, AppTask book) {
        super(context);
        this.book = book;
    }

    protected String requestToken() throws Exception {
        User user = UserManager.getCurrentUser();
        // Without a logged-in user it throws before reading the IMEI or calling the server.
        if (user == null) {
            throw new Exception("请先登录!");
        }
        String imei = PhoneUtil.getIMEI(getContext());
        return userService.clickAd(book.getId(), imei, user.getUserID());
    }


    public AppTask getBook() {
        return book;
    }

}
