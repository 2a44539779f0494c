/*
 * Listens for package broadcasts and turns each action into a status label and an op code, which
 * it logs. On an install it also runs any callback that runOnInstall registered earlier for that
 * package. The registry is a static map shared by every receiver instance, so registration and
 * delivery can happen in different objects. Each callback is used up by its first matching
 * install.
 */
package com.pelverix.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.core.sdk.core.BaseReceiver;
import com.core.sdk.core.Logger;

import java.util.HashMap;
import java.util.Map;

import kit.StringUtil;

public class ApplicationStateReceiver extends BaseReceiver {
    private static final String                LOG_TAG          = ApplicationStateReceiver.class
                                                                    .getSimpleName();
    
    /**
     * Keyed by package name, so a second registration for the same package replaces the first. An
     * entry stays until that package's install broadcast arrives.
     */
    private final static Map<String, Runnable> installCallbacks = new HashMap<String, Runnable>();

    /** Runs callback once when packageName is next installed. */
    public static void runOnInstall(String packageName, Runnable callback) {
        installCallbacks.put(packageName, callback);
    }
    
    @Override
    protected void doReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // Without data there is no package name. The scheme-specific part of a URI such as
        // package:com.example.app is com.example.app.
        if (data == null) return;
        if (!StringUtil.isNotEmpty(action))
            return;
        final String packageName = data.getSchemeSpecificPart();
        final String ACTION_PACKAGE_ADDED="android.intent.action.PACKAGE_ADDED";//安装应用
        final String ACTION_PACKAGE_REPLACED="android.intent.action.PACKAGE_REPLACED";// 更新应用
        final String ACTION_PACKAGE_REMOVED="android.intent.action.PACKAGE_REMOVED";//删除应用
        final String ACTION_PACKAGE_RESTARTED="android.intent.action.PACKAGE_RESTARTED";//打开应用
        String state="安装";
        // Stays -1 for any other action, so no case in the second switch matches and the broadcast
        // is ignored.
        int op=-1;
        switch (action){
            case ACTION_PACKAGE_ADDED:
                state="安装";
                op=0;
                break;
            case ACTION_PACKAGE_REPLACED:
                state="更新";
                op=1;
                break;
            case ACTION_PACKAGE_REMOVED:
                state="卸载";
                op=2;
                break;
            case ACTION_PACKAGE_RESTARTED:
                state="启动";
                op=3;
                break;
        }
        switch (op){
            case 0:
                Logger.e(LOG_TAG, packageName + "已" + state);
                // The entry is removed before the callback runs, so it fires once even if it
                // throws. An exception from it is printed and does not propagate out of the
                // receiver.
                if (installCallbacks.containsKey(packageName)) {
                    final Runnable callback = installCallbacks.get(packageName);
                    installCallbacks.remove(packageName);
                    if (callback != null) {
                        try {
                            callback.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 1:
                Logger.e(LOG_TAG, packageName + "已" + state);
                break;
            case 2:
                Logger.e(LOG_TAG, packageName + "已" + state);
                break;
            case 3:
                Logger.e(LOG_TAG, packageName + "已" + state);
                break;
        }

    }
}
