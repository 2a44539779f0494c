package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import app.api.ReaderApi;
import app.device.DeviceInfo;
import kit.StringUtil;
import kit.ToastUtil;

/**
 * Sets the reader's preference (hobby): kept locally, then uploaded with the current user's id
 * (the device id without a user), tagged with where it was chosen. The result is true once it is set.
 */
public class CpsTask extends BaseRoboAsyncTask {

    private final int hobbyId;

    private final String from;

    private boolean fromSplash;

    private boolean showProgress = true;

    public CpsTask(Context context, int hobbyId, String from) {
        super(context);
        this.hobbyId = hobbyId;
        this.from = from;
    }

    @Override
    protected Object run() throws Exception {
        UserManager.setHobbyId(hobbyId);
        User user = UserManager.getCurrentUser();
        String userId = user != null && StringUtil.isNotEmpty(user.getUserID()) ? user.getUserID() : DeviceInfo.getCachedDeviceId();
        ReaderApi.getInstance().uploadPerfId(userId, hobbyId, fromSplash ? from + "_splash" : from);
        return true;
    }

    /**
     * The hobby reached the server: it counts as chosen, so the start no longer asks for it.
     */
    @Override
    protected void onSuccess(Object o) throws Exception {
        super.onSuccess(o);
        UserManager.setHobbySelected(true, from);
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    /**
     * A failure is told to the user unless the task runs unseen.
     */
    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        if (showProgress) ToastUtil.show(getContext(), "偏好设置失败");
    }

    public CpsTask setFromSplash(boolean fromSplash) {
        this.fromSplash = fromSplash;
        return this;
    }

    public CpsTask setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }
}
