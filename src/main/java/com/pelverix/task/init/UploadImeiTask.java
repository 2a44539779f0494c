/*
 * Uploads full device info to the server and records success in UserManager's IMEI upload status,
 * where 1 means uploaded. startUploadImei2 checks the READ_PHONE_STATE permission and the stored
 * status before starting a new thread that runs this task. uploadImei rechecks the status under a
 * shared lock, so concurrent starts upload at most once after a success.
 */
package com.pelverix.task.init;

import android.content.Context;

import com.core.sdk.core.Logger;
import com.pelverix.util.UserManager;

import pub.devrel.easypermissions.EasyPermissions;

import app.api.ServerApi;

public class UploadImeiTask implements Runnable {

    private static final String TAG=UploadImeiTask.class.getSimpleName();

    private static final Object LOCK=new Object();

    @Override
    public void run() {
        uploadImei();
    }

    private static void uploadImei() {
        // The static lock serializes every instance. Because the status is reread inside the lock,
        // a thread that waited behind a successful upload sees 1 and skips.
        synchronized (LOCK){
            long tid=Thread.currentThread().getId();
            int upload_status = UserManager.getImeiUploadStatus();
            Logger.e(TAG,"run(),thread.id="+tid+",upload_status="+upload_status);
            if (upload_status != 1) {
                boolean upload_suc=false;
                try {
                    upload_suc = ServerApi.getInstance().uploadFullDeviceInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.e(TAG,"run(),thread.id="+tid+",upload_suc="+upload_suc);
                // A failure, including a thrown exception, stores 0, so the next start tries
                // again.
                UserManager.saveImeiUploadStatus(upload_suc ? 1 : 0);
            }
        }

    }

    public static void startUploadImei2(Context ctx, String from) {
        if (EasyPermissions.hasPermissions(ctx, "android.permission.READ_PHONE_STATE")) {
            int upload_status = UserManager.getImeiUploadStatus();
            // This check outside the lock only avoids starting a needless thread. The recheck in
            // uploadImei is what prevents a second upload.
            if (upload_status != 1) {
                Logger.e(TAG,"startUploadImei(),from="+from+",upload_status="+upload_status+"");
                Thread thread = new Thread(new UploadImeiTask());
                thread.start();
            } else {
                Logger.e(TAG,"startUploadImei(),from="+from+",upload_status="+upload_status+",已经上传过了");
            }
        } else {
            Logger.e(TAG,"startUploadImei(),from="+from+"");
        }
    }
}
