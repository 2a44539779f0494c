package com.pelverix.task.conf;

import app.api.AppConfigLoader;

public class StartupServicesTask implements Runnable {

    @Override
    public void run() {
        try {
            AppConfigLoader.getWebApiBaseUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppConfigLoader.getJwtHeader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
