/*
 * Fetches the cycle box reward config from the server and saves it as the OpenLimitConfig through
 * UserManager. A thrown or null fetch leaves the stored config unchanged.
 */
package com.pelverix.task.conf;

import com.pelverix.model.OpenLimitConfig;
import com.pelverix.util.UserManager;

import app.api.ServerApi;

public class SyncConfigTask implements Runnable {

    @Override
    public void run() {
        OpenLimitConfig limitConfig=null;
        try {
            limitConfig= ServerApi.getInstance().getCycleBoxRewardConf();
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(limitConfig!=null){
            UserManager.saveOpenLimitConfig(limitConfig);
        }
    }
}
