package kit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

/** Intents for other apps. */
public class IntentUtil {

    /** Picks one image from the gallery. */
    public static Intent createPhotoPickerIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    /** Opens the URL in the browser. */
    public static Intent createBrowserIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Opens the deep link in the app that handles it; false when none does. */
    public static boolean openAppByDeepLinkURL(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) == null) return false;
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts the installed app's launcher activity; false when it is not installed. */
    public static boolean openApp(Context context, String packageName) {
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void installApk(File apk, Context context) {
        ApkUtil.installApk(apk, context);
    }

    /** The package an APK file holds, or null when it is no readable APK. */
    public static ApkInfo parseApkFile(File apk, Context context) {
        if (apk == null || !apk.isFile()) return null;
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        return pi == null ? null : new ApkInfo(pi.packageName);
    }

    /** What parseApkFile reads from an APK. */
    public static class ApkInfo {
        private final String pkgName;

        public ApkInfo(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getPkgName() {
            return pkgName;
        }
    }
}
