/*
 * Decides whether the temporary-account switch is on for a signed-in, non-temporary user by
 * reading the local config key "cfg_account_tmp_on_off_2".
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import app.api.AppConfigLoader;
import kit.StringUtil;

public class UmengChangeToTempAccountLoadTask extends BaseRoboAsyncTask {

    public UmengChangeToTempAccountLoadTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws Exception {
        return loadTempAccountSwitch();
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    public Boolean loadTempAccountSwitch() throws Exception {
        User user=UserManager.getCurrentUser();
        if(user==null || user.isTempUser()){
            return false;
        }
        String result=AppConfigLoader.readLocalConfig(getContext(),"cfg_account_tmp_on_off_2");
        if(StringUtil.isEmpty(result)){
            return false;
        }
        // Only a trimmed value of exactly "1" returns true: " 1\n" gives true, while "true" or
        // "01" gives false. No user, a temporary user or an empty value also give false.
        result=result.trim();
        return "1".equals(result);
    }

}
