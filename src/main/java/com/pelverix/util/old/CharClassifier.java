package com.pelverix.util.old;

import kit.Md5Util;

/** Older text and name helpers: word characters for line breaking, keys and names from texts. */
public class CharClassifier {

    /** A Latin letter or digit, which a line break must not split from its neighbours. */
    public static boolean isWordChar(char c) {
        return c < 128 && Character.isLetterOrDigit(c);
    }

    /** The text padded on the left with the character to the given length. */
    public static String padLeft(String s, int length, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < length; i++) sb.append(c);
        return sb.append(s).toString();
    }

    public static String md5(String s) {
        return Md5Util.toMd5(s);
    }

    /** A cache key for a text (URL or name). */
    public static String classify(String s) {
        return Md5Util.toMd5(s);
    }

    public static String toKey(String s) {
        return Md5Util.toMd5(s);
    }

    /** A file name for a URL. */
    public static String toFileName(String url) {
        return Md5Util.toMd5(url);
    }

    /** The id of a local book: the MD5 of its file path. */
    public static String getBookId(String path) {
        return Md5Util.toMd5(path);
    }

    /** Where older versions kept a local book's cover: beside the book, its path with ".png". */
    public static String getCoverPath(String bookPath) {
        return bookPath == null ? null : bookPath + ".png";
    }
}
