package com.pelverix.util;

/** Folders of the app under the names some screens use; see PathUtil. */
public class StoragePathUtil {

    public static String getDataDir() {
        return PathUtil.getDataDir();
    }

    public static String getImageDir() {
        return PathUtil.getImageDir();
    }

    public static String getCacheDir() {
        return PathUtil.getCacheDir();
    }
}
