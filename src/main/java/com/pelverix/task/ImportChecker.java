package com.pelverix.task;

/**
 * Which files a shelf scan leaves alone.
 */
public class ImportChecker {

    /**
     * Hidden files (a name starting with ".") and nameless ones are not books to import.
     */
    public static boolean shouldSkip(String fileNameNoSuffix) {
        return fileNameNoSuffix == null || fileNameNoSuffix.trim().isEmpty() || fileNameNoSuffix.startsWith(".");
    }
}
