/*
 * Fetches the global server config, stamps it with the current local time formatted as yyyy-MM-dd
 * HH:mm:ss, and saves it through UserManager. A null response or any exception leaves the saved
 * config as it was.
 */
package com.pelverix.task.conf;

import com.pelverix.model.AppConfig;
import com.pelverix.util.UserManager;

import app.api.ServerApi;

import kit.DateUtil2;

public class UpdateLastTimeTask implements Runnable {

    @Override
    public void run() {
        try {
            AppConfig config = ServerApi.getInstance().getGlobalServerConfig();
            if (config != null) {
                config.setLastUpdateTime(DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                UserManager.saveAppConfig(config);
            }
        } catch (Exception e) {
            // failures are ignored
        }
    }
}
