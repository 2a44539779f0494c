/*
 * Uploads the reading-time reward held in UserManager's read-time model and marks it uploaded
 * afterwards. run() performs the checks and the server call and returns the model after an upload,
 * or null when it skips. It skips when there is no network, no saved model, a new day, a reached
 * upload limit, or zero gold or number. onSuccess passes the result to onUploadSuccess, which
 * calls UserManager.markReadTimeUploaded only for a non-null result.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ServerApi;
import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.ReadRewardLimit;
import com.pelverix.model.TimeGoldRule;
import com.pelverix.util.UserManager;
import kit.DateUtil2;
import kit.NetworkUtil;

public class UpLoadReadTimeTask extends BaseRoboAsyncTask {
    public UpLoadReadTimeTask(Context context) {
        super(context);
    }

    private final String tag = "UpLoadReadTimeTask";

    @Inject
    ServerApi readTimeService;

    @Override
    protected Object run() throws Exception {
        return uploadReadTime();
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        onUploadSuccess((ReadRewardLimit) o);
    }

    protected ReadRewardLimit uploadReadTime() throws Exception {
        ReadRewardLimit rrl = null;
        if (!NetworkUtil.isAvailable(this.getContext())) {
            return rrl;
        }
        ReadRewardLimit model = UserManager.getReadTimeModel();
        if (model == null) {
            Logger.e(tag, "readTimeModel is null");
            return rrl;
        }

        String currentDate = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        String date = model.getDate();

        //防止跨天
        if (!currentDate.equals(date)) {
            // On a date change the counters are reset to zero and saved, and this run uploads
            // nothing. The previous day's unsent number and gold are cleared rather than uploaded.
            model.setNumber(0);
            model.setGoldCoin(0);
            model.setDate(currentDate);
            model.setUploadCount(0);
            UserManager.saveReadTimeModel(model);
            Logger.e(tag, "date is changed");
            return rrl;
        }
        //是否上传达到了限制时间
        if (model.getUploadCount() >= model.getMaxTime() / model.getSpaceTime()) {
            Logger.e(tag, "upload count is full");
            return rrl;
        }

        // Example: a maxTime of 60 and a spaceTime of 10 allow uploads while uploadCount is 0
        // through 5.
        int gold = model.getGoldCoin();
        int number = model.getNumber();
        if (number == 0 || gold == 0) {
            Logger.e(tag, "gold or number is empty");
            return rrl;
        }
        // The date sent is the model's date, which equals today here because the check above
        // returned otherwise. The user-changed event carries the uploaded gold and is sent inside
        // run(), before onSuccess.
        readTimeService.uploadReadTime(number, gold, date);
        UserCenterFragment.sendUserChangedEvent(new TimeGoldRule(0, gold));
        Logger.e(tag, "gold=" + gold + ";number=" + number);
        return model;
    }

    protected void onUploadSuccess(ReadRewardLimit rrl) throws Exception {
        // Base handling runs first. The model is marked uploaded only when uploadReadTime returned
        // it, which means the server call completed without throwing.
        super.onSuccess(rrl);
        if (rrl != null) {
            UserManager.markReadTimeUploaded(rrl);
        } else {
            Logger.e(tag, "onSuccess");
        }
    }
}
