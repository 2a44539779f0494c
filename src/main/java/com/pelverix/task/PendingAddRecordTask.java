/*
 * Loads the books whose ids are listed in a per-key pending file in the cache directory. The file
 * holds a JSON array of id strings, and the ids are looked up through the book DAO. The static
 * pendingFilePath gives the file's location, so other code can find the same file.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.PathUtil;

import java.util.List;

import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

public class PendingAddRecordTask extends BaseRoboAsyncTask {

    @Inject
    com.pelverix.db.BookDao bookDao;

    private String key;

    public PendingAddRecordTask(Context context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    protected Object run() throws Exception {
        return loadPendingBooks();
    }

    public static String pendingFilePath(String key) {
        // The parts are joined directly with no separator added; for key "abc" the result is the
        // cache dir followed by "abc_bfr_add_record_lst.data".
        return PathUtil.getCacheDir() + key + "_bfr_add_record_lst.data";
    }

    protected List<com.pelverix.model.Book> loadPendingBooks() throws Exception {
        String filePath = pendingFilePath(key);
        List<com.pelverix.model.Book> books = null;
        // With no file, the result is null.
        if (FileUtil.fileExist(filePath)) {
            try {
                String fc = TextFileUtil.getTextByFilePath(filePath);
                // An empty file also gives null, since the DAO is never asked.
                if (StringUtil.isNotEmpty(fc)) {
                    List<String> bookIds = GsonUtil.getGson().fromJson(fc, new TypeToken<List<String>>() {
                    }.getType());
                    books = bookDao.getBookListByIds(bookIds);
                }
            } catch (Exception e) {
            }
        }
        return books;
    }

}
