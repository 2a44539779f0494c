package com.pelverix.util;

/** The data folder under the name the rank list uses; see PathUtil. */
public class DataDirUtil {

    public static String getDataDir() {
        return PathUtil.getDataDir();
    }
}
