package com.pelverix.util;

/** The download folder under the name the ad code uses; see PathUtil.d(). */
public class aj_2 {

    public static String d() {
        return PathUtil.d();
    }
}
