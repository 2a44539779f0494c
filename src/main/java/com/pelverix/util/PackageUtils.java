/*
 * Checks whether a package is installed.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Installed apps. */
public class PackageUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
