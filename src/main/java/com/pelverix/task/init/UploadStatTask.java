/*
 * Sends one launcher page statistic through SupperApplication.uploadStat. On first launch the
 * label includes the new-user flag; otherwise a fixed label is used. Any exception is printed and
 * swallowed.
 */
package com.pelverix.task.init;

import app.stat.PageKey;

import android.content.Context;

import com.pelverix.base.SupperApplication;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.UserManager;

public class UploadStatTask implements Runnable {

    private final Context context;

    public UploadStatTask(Context context) {
        this.context = context;
    }


    @Override
    public void run() {
        uploadStat();
    }

    public static void uploadStat() {
        try {
            boolean is_new_user = UserManager.isNewUser();
            // On first launch the new-user boolean is appended to the label text, so true and
            // false produce different labels.
            if (UserManager.isFirstLaunch()) {
                SupperApplication.uploadStat(PageKey.launcher.name(), GlobalConfig.STAT("启动_新用户_首次_" + is_new_user));
            } else {
                SupperApplication.uploadStat(PageKey.launcher.name(), GlobalConfig.STAT(""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
