/*
 * Reports completion of a share, bind or fr task for the account and returns the server's count
 * map. In share mode it refuses to report once today's share task is recorded as finished. When
 * the server returns a non-zero coupon, it grants the local share reward. The account name is kept
 * in userId for getUserId.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.ShareRecord;
import com.pelverix.util.UserManager;
import app.api.ReaderApi;
import kit.StringUtil;

import java.util.Map;

public class ShareTaskCountTask extends AccountAuthenticatedTask {

    @Inject
    ReaderApi taskService;

    public String userId;

    /**
     * Lock per task instance, so it only serializes calls made on the same object.
     */
    private final Object lock = new Object();

    public enum TaskMode{
        share,bind,fr
    }

    private TaskMode mode;

    @Override
    protected Object run(Account account) throws Exception {
        return this.loadTaskCounts(account);
    }

    public ShareTaskCountTask(Context context,TaskMode mode) {
        super(context);
        this.mode = mode;
    }


    protected Map<String, Integer> loadTaskCounts(Account account) throws Exception {
        this.userId = account.name;
        // An empty account name returns null without contacting the server.
        if (StringUtil.isEmpty(userId))
            return null;
        String m = mode.name();
        Map<String, Integer> result = null;
        synchronized (lock) {
            if (mode == TaskMode.share) {
                // 先判断今日任务是否已经完成了
                ShareRecord shareRecord = UserManager.getShareRecord(account.name);
                if (shareRecord != null) {
                    if (shareRecord.isFinishedByTask()) {
                        throw new Exception("今日分享任务已完成");
                    }
                }
            }

            result = taskService.reportTaskSuccess(account.name, m);
            // The reward is granted only in share mode when the map holds a non-zero coupon. A
            // failure there is printed, and the server result is still returned.
            if (result != null && result.get("coupon") != null && result.get("coupon") != 0
                    && mode == TaskMode.share) {
                try {
                    UserManager.grantShareReward(account.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.NORMAL;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
