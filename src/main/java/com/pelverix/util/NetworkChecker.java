/*
 * Shows a fixed offline Toast and returns true when NetworkUtil reports no network, so callers can
 * stop early; otherwise returns false.
 */
package com.pelverix.util;

import android.app.Activity;

import kit.NetworkUtil;
import kit.ToastUtil;

/**
 * 统一处理网络检查工具类：
 * - 统一无法联网的提示（Toast）
 */
public class NetworkChecker {

    /**
     * 若网络不可用则弹出统一提示，并返回 true；否则返回 false
     */
    public static boolean warnIfOffline(Activity activity) {
        if (!NetworkUtil.isAvailable(activity)) {
            ToastUtil.show(activity, "网络已断开,请设置网络！");
            return true;
        }
        return false;
    }
}
