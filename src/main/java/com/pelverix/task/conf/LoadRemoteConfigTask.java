package com.pelverix.task.conf;

import handler.AppHandler;

/**
 * Fetches the remote (global) app configuration and keeps it (UpdateLastTimeTask).
 */
public class LoadRemoteConfigTask extends AppHandler {

    private final String from;

    public LoadRemoteConfigTask(String from) {
        this.from = from;
    }

    @Override
    protected Object doInBackground() throws Exception {
        new UpdateLastTimeTask().run();
        return from;
    }
}
