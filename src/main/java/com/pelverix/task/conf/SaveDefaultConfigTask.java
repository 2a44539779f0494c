/*
 * Records whether the device runs MIUI, then fetches the read config from the server and stores it
 * as JSON through UserManager. Each step catches its own exceptions, so a failure in one step does
 * not stop the next.
 */
package com.pelverix.task.conf;

import com.pelverix.model.GoldConfig;
import com.pelverix.util.SystemProps;
import com.pelverix.util.UserManager;

import app.api.ServerApi;

import kit.GsonUtil;

public class SaveDefaultConfigTask implements Runnable {

    @Override
    public void run() {

        try {
            UserManager.setMiui(SystemProps.isMiui());
        } catch (Exception e) {
            e.printStackTrace();
        }

        GoldConfig goldConfig = null;
        try {
            goldConfig = ServerApi.getInstance().loadReadConfig();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A thrown or null fetch falls back to GoldConfig.loadDefaultConfig, so a config is
            // still serialized and saved.
            if (goldConfig == null) {
                goldConfig = GoldConfig.loadDefaultConfig();
            }
            try {
                UserManager.saveGoldConfigJson(GsonUtil.getGson().toJson(goldConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
