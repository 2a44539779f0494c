/*
 * Reads the update channel number from the local update_channel config entry, defaulting to 2.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;

import app.api.AppConfigLoader;
import kit.StringUtil;

public class CheckUpdateChannelTask extends BaseRoboAsyncTask {

    @Override
    protected Object run() throws Exception {
        return this.loadUpdateChannel();
    }

    public CheckUpdateChannelTask(Context context) {
        super(context);
    }

    protected Integer loadUpdateChannel() throws Exception {
        int updateChannel = 2;
        try {
            String res = AppConfigLoader.readLocalConfig(getContext(), "update_channel");
            if (StringUtil.isNotEmpty(res)) {
                // A missing entry keeps 2. A non-numeric value such as beta throws
                // NumberFormatException, which is caught and also leaves 2.
                updateChannel = Integer.parseInt(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateChannel;
    }
}
