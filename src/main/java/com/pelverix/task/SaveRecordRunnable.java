package com.pelverix.task;

import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import app.api.ReaderApi;
import app.device.DeviceInfo;
import kit.StringUtil;

/**
 * Reports one record type and value to the server through ReaderApi.uploadPerfId, identifying the
 * sender by user id or device id. Nothing thrown inside escapes run.
 */
public class SaveRecordRunnable implements Runnable {

    private final int recordType;
    private final String recordValue;

    public SaveRecordRunnable(int recordType, String recordValue) {
        this.recordType = recordType;
        this.recordValue = recordValue;
    }

    @Override
    public void run() {
        try {
            User user = UserManager.getCurrentUser();
            String userId = null;
            // A logged-in user with a non-empty id is reported by that id; otherwise the cached
            // device id is used.
            if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
                userId = user.getUserID();
            } else {
                userId = DeviceInfo.getCachedDeviceId();
            }
            ReaderApi.getInstance().uploadPerfId(userId, recordType, recordValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
