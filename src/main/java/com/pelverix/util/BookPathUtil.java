package com.pelverix.util;

/** A book's chapter files and covers; see PathUtil. */
public class BookPathUtil {

    public static String getChapterPath(String bookId, String chapterId) {
        return PathUtil.getChapterFilePath(bookId, chapterId);
    }

    /** The folder of the book's cover pictures. */
    public static String getCoverDir(String bookId) {
        return PathUtil.getBookDir(bookId);
    }
}
