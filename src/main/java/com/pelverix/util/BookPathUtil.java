package com.pelverix.util;

import com.pelverix.model.Book;

/** A book's chapter files and covers; see PathUtil. */
public class BookPathUtil {

    public static String getChapterPath(String bookId, String chapterId) {
        return PathUtil.getChapterFilePath(bookId, chapterId);
    }

    /** The folder of the book's cover pictures. */
    public static String getCoverDir(String bookId) {
        return PathUtil.getBookDir(bookId);
    }

    public static String getCoverPath(Book book) {
        return FileUtil.getCoverPath(book.getBookID());
    }

    /** The small cover shown in lists. */
    public static String getThumbPath(Book book) {
        return getCoverDir(book.getBookID()) + "thumb.jpgx";
    }
}
