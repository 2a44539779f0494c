/*
 * Loads the app configs and then the Irc and invitation config through AppConfigLoader. Each call
 * has its own try, so a failure in the first does not skip the second.
 */
package com.pelverix.task.conf;

import app.api.AppConfigLoader;

public class StartupServicesTask implements Runnable {

    @Override
    public void run() {
        try {
            AppConfigLoader.loadAppConfigs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppConfigLoader.loadIrcAndInvitationConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
