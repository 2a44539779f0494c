package com.pelverix.util;

/** The local copy of a cover image named by its URL; see PathUtil. */
public class CoverPathUtil {

    public static String getLocalPath(String imageUrl) {
        return PathUtil.getImageFile(imageUrl);
    }
}
