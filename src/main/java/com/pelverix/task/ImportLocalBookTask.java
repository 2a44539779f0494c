/*
 * Imports a local book file into the library and returns the stored Book, or null if the file is
 * missing or cannot be parsed. A file that was already imported and is still stored is returned
 * without being parsed again. Otherwise .mobi files go through MobiParseTask and other files
 * through BookFileParser, and the result is saved with its book URL cleared.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.Map;

import mobi.MobiParseTask;
import com.pelverix.util.FileUtil;
import kit.StringUtil;

// 导入本地书
public class ImportLocalBookTask extends BaseRoboAsyncTask {

    File file = null;

    @Inject
    com.pelverix.db.BookDao bookDao;

    public ImportLocalBookTask(Context context, File iFile) {
        super(context);
        this.file = iFile;
    }

    @Override
    protected Object run() throws Exception {
        return importBook();
    }

    protected Book importBook() throws Exception {

        // A missing file yields null and not an error.
        if (!file.exists()) {
            return null;
        }


        // The path is checked in lower case, so "aireader" in any letter case is refused.
        if(file.getAbsolutePath().toLowerCase().contains("aireader")){
            throw new Exception("禁止打开AIReader目录内的书籍！");
        }


        Map<String, String> idMap = bookDao.queryForImported();
        // If the file is marked as imported but its book is no longer in the database, the code
        // falls through and imports it again.
        if (BookFileParser.isAlreadyImported(file, idMap)) {
            String bookID = BookFileParser.getBookKey(file);
            Book book = bookDao.getBook(bookID);
            if (book != null) {
                return book;
            }
        }

        FileUtil.mkDir(PathUtil.getImportDir());
        Book book = null;
        // The format is chosen only by the lower-cased, trimmed ".mobi" extension.
        if (StringUtil.toLowerCase(file.getAbsolutePath()).trim().endsWith(".mobi")) {
            try {
                // A parse failure is printed and leaves book null, so the method returns null
                // below.
                book = new MobiParseTask(getContext(), file.getAbsolutePath()).parseBook();
                // The file's own path is stored as the cover URL.
                book.setEbookCoverURL(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            book = BookFileParser
                    .parse(file);
            // The parsed file is saved to the temporary import path that the book carries.
            BookFileParser.saveImportFile(book.getTmpImportFilePath(), file.getName(), book);
        }
        if (book == null) {
            return null;
        }
        // The URL is cleared before saving, so the stored book has no remote URL.
        book.setBookURL(null);
        bookDao.saveBook(book);
        return book;
    }
}
