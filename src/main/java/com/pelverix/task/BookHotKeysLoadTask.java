/*
 * Loads search hot keywords with a file cache in front of BookStoreApi. A cached list younger than
 * four hours is returned directly. Otherwise the server is asked and a non-empty answer is
 * serialized back to the cache file. An empty or failed answer falls back to any stale cached list
 * before an exception is raised.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import app.api.BookStoreApi;
import com.pelverix.util.FileUtil;

public class BookHotKeysLoadTask extends BaseRoboAsyncTask {
    @Inject
    BookStoreApi bookService;

    @Override
    public Object run() throws Exception {
        return this.loadHotKeys();
    }

    public BookHotKeysLoadTask(Context context) {
        super(context);
    }

    public ArrayList<String> loadHotKeys() throws Exception {
        String cacheFilePath = PathUtil.getHotKeysCachePath();
        File cacheFile = new File(cacheFilePath);
        ArrayList<String> cacheData = null;
        if (cacheFile.exists() && cacheFile.length() > 0) {
            InputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(cacheFile);
                // A corrupt or unreadable cache file only prints its error and leaves cacheData
                // null, which forces a server fetch.
                cacheData = (ArrayList<String>) FileUtil
                        .unSerialize(fileInputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long now = System.currentTimeMillis();
            if (cacheData != null && cacheData.size() > 0
                    && (now - cacheFile.lastModified()) < 1000 * 60 * 60 * 4) {
                return cacheData;
            }
        }
        Exception errorException = null;
        ArrayList<String> keys = null;
        try {
            keys = bookService.getHotKeys();
        } catch (Exception e) {
            errorException = e;
        }
        if (keys == null || keys.size() == 0) {
            if (cacheData != null && cacheData.size() > 0) {
                return cacheData;
            }
            // The server's own exception is thrown in preference to the generic message, so the
            // caller sees the real cause.
            if (errorException != null) {
                throw errorException;
            }
            throw new Exception("获取热门关键词失败");
        }

        if (keys != null) {
            try {
                FileUtil.serialize(keys, cacheFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return keys;
    }
}
