package com.pelverix.util;

/** A chapter's file under the name some screens use; see PathUtil. */
public class ChapterPathUtil {

    public static String getChapterPath(String bookId, String chapterId) {
        return PathUtil.getChapterFilePath(bookId, chapterId);
    }
}
