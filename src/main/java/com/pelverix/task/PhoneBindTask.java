/*
 * Logs in with a phone number and verification code, and records the outcome under the yzm
 * platform in StatUtil. When the result type is 1 and a user is present, it stores the HA expiry
 * date, logs out of IM, and creates or updates the system account and local user. The raw
 * LoginResponse is returned whatever its result type, so callers must inspect it.
 */
package com.pelverix.task;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.UserDao;
import com.pelverix.im.IMHelper;
import com.pelverix.model.User;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import analytics.LoginResponse;
import app.api.ServerApi;
import kit.StringUtil;
import share.SharePlatform;

public class PhoneBindTask extends AccountTask {

    @Inject
    UserDao userDao;

    private int type;
    public String phone;
    private String code;
    private String areaCode;

    @Override
    protected Object run() throws Exception {
        return bindPhone();
    }

    public PhoneBindTask(Context context, String areaCode, String phone, String code, int type) {
        super(context);
        this.areaCode = areaCode;
        this.phone = phone;
        this.code = code;
        this.type = type;
    }

    protected LoginResponse bindPhone() throws Exception {
        // A null or empty area code is replaced with 86.
        if(StringUtil.isEmpty(areaCode)){
            this.areaCode = "86";
        }
        LoginResponse res;
        try {
            res = ServerApi.getInstance().loginByPhone(phone, code, "BindTelVerificationCodeVerificationTask");
        } catch (Throwable e) {
            StatUtil.record(SharePlatform.yzm.name(), false);
            throw e;
        }
        StatUtil.record(SharePlatform.yzm.name(), res != null);
        if(res==null){
            throw new Exception("服务器返回异常");
        }
        if(res.getResultType()==1&&res.getUser()!=null){
            UserManager.setHaExpireDate(res.getUser().getHaExpireDate());
            try {
                AccountManager amgr = AccountManager.get(getContext());
                User user = res.getUser().toUser();
                user.setPt(SharePlatform.yzm.name());
                IMHelper.getInstance().logout2();
                // The user id is used as the account name. Errors from the account setup are
                // printed and rethrown, so the task fails even after a successful server login.
                super.createOrUpdateAccount(user,user.getUserID(),amgr,userDao);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return res;
    }
}
