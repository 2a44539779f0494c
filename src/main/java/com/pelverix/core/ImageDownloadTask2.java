package com.pelverix.core;

import java.util.concurrent.CountDownLatch;

import com.pelverix.util.FileUtil;
import com.pelverix.util.old.CharClassifier;

/**
 * Downloads a comic page picture ahead of reading, into the book's picture folder under the name
 * the comic reader looks for.
 */
public class ImageDownloadTask2 extends ImageDownloadTask {

    public ImageDownloadTask2(String url, String bookId, CountDownLatch latch) {
        super(url, pagePath(bookId, url), latch);
    }

    public static String pagePath(String bookId, String url) {
        return FileUtil.getDirPath(bookId) + CharClassifier.toFileName(url) + "_jpgx";
    }
}
