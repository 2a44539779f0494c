/*
 * Binds a phone to the current account on the server. When the server returns a GoldInfo, it
 * updates the locally logged-in user. That user is saved only if a field changed. Temp users also
 * get their lgaxy value set from Md5Util.toMd5_2 of their user id, and an analytics event is
 * logged. The GoldInfo is returned as received, null included.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.GoldInfo;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import app.api.ServerApi;
import kit.Md5Util;
import kit.StringUtil;

public class BindPhoneTask extends BaseRoboAsyncTask {

    @Inject
    ServerApi serverApi;

    @Inject
    UserDao userDao;

    private String phone;

    private String code;

    @Override
    protected Object run() throws Exception {
        return submitBind();
    }

    public BindPhoneTask(Context context, String phone, String code) {
        super(context);
        this.phone = phone;
        this.code = code;
    }

    protected GoldInfo submitBind() throws Exception {
        GoldInfo gi = serverApi.bindTel(phone, code);
        if (gi != null) {
            User currLoginUser = UserManager.getCurrentUser();
            if(currLoginUser!=null){
                // Tracks whether any field was set, so the DAO write is skipped when nothing
                // changed.
                boolean changed = false;
                if (StringUtil.isNotEmpty(code)) {
                    currLoginUser.setTel(code);
                    changed = true;
                }
                if (currLoginUser.isTempUser()) {
                    currLoginUser.setLgaxy(Md5Util.toMd5_2(currLoginUser.getUserID()));
                    changed = true;
                }
                if (changed)
                    userDao.saveOrUpdateUser(currLoginUser);
                // The event fires after the save, with an empty map and a value of 1.
                if (currLoginUser.isTempUser()) {
                    MobclickAgent.onEventValue(getContext(), "BIND_PHONE_NUMBER_BY_TEMP_USER", new HashMap(), 1);
                }
            }
        }
        return gi;
    }

    public String getCode() {
        return code;
    }
}
