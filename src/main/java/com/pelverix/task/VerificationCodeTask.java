/*
 * Sends a phone number and verification code to ServerApi.verifyCode and returns the Integer
 * result.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.ServerApi;
import kit.StringUtil;

public class VerificationCodeTask extends BaseRoboAsyncTask {

    public String phone;
    private String code;
    private String areaCode;

    @Override
    protected Object run() throws Exception {
        return fetchCode();
    }

    public VerificationCodeTask(Context context,String areaCode, String phone, String code) {
        super(context);
        this.areaCode = areaCode;
        this.phone = phone;
        this.code = code;

    }

    protected Integer fetchCode() throws Exception {
        // A null or empty area code is replaced with 86 before the server call.
        if(StringUtil.isEmpty(areaCode)){
            this.areaCode = "86";
        }
        return ServerApi.getInstance().verifyCode(phone,code);
    }
}
