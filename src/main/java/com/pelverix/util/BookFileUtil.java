package com.pelverix.util;

/** Files of a comic book: its chapters' pictures and its automatic-buy flag. */
public class BookFileUtil {

    public static String getCartoonChapterPath(String bookId, String chapterId) {
        return FileUtil.getCartoonCacheDir(bookId) + chapterId + ".chapter";
    }

    /** The file holding the book's automatic-buy choice ("1" or "0"), once one was made. */
    public static String getAutoBuyFilePath(String bookId) {
        return PathUtil.getBookDir(bookId) + ".auto_buy";
    }

    public static boolean readAutoBuy(String bookId) {
        return FileUtil.isAutoBuy(bookId);
    }
}
