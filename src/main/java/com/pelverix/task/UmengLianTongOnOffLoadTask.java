/*
 * Reads the local config value "sms_liantong_onoff" and reports true only when it equals "1" after
 * StringUtil.replaceTrim_R_N is applied. A read failure, or a null or empty value, yields false,
 * and run() returns that Boolean as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.AppConfigLoader;
import com.pelverix.base.BaseRoboAsyncTask;
import kit.StringUtil;

public class UmengLianTongOnOffLoadTask extends BaseRoboAsyncTask {
    public UmengLianTongOnOffLoadTask(Context context) {
        super(context);
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    public Object run() throws Exception {
        return isLianTongOn();
    }

    public Boolean isLianTongOn() throws Exception {
        String umVal = null;

        try {
            umVal = AppConfigLoader.readLocalConfig(getContext(), "sms_liantong_onoff");
        } catch (Exception ignored) {
        }

        if (StringUtil.isEmpty(umVal)) {
            return false;
        }
        return "1".equals(StringUtil.replaceTrim_R_N(umVal));
    }
}
