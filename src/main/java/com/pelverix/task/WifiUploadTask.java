package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.io.File;
import java.util.List;

/**
 * Imports received book files into the shelf (into the group when one is given). Books received
 * over Wi-Fi are marked so (book from 3), which the Wi-Fi page lists.
 */
public class WifiUploadTask extends BaseRoboAsyncTask<Void> {

    public static final int BOOK_FROM_WIFI = 3;

    @Inject
    BookDao bookDao;

    private final List<File> files;

    private final BookGroup group;

    private boolean fromWifi;

    public WifiUploadTask(Context context, List<File> files, BookGroup group) {
        super(context);
        this.files = files;
        this.group = group;
    }

    @Override
    protected Void run() throws Exception {
        for (File file : files) {
            // The upload folder lies in the app's own folder, whose books ImportLocalBookTask
            // refuses: the received file is parsed and kept as it imports one.
            Book book = BookFileParser.parse(file);
            BookFileParser.saveImportFile(book.getTmpImportFilePath(), file.getName(), book);
            book.setBookURL(null);
            if (group != null) book.setGroupId(group.getGroupId());
            if (fromWifi) book.setBookFrom(BOOK_FROM_WIFI);
            bookDao.saveBook(book);
        }
        return null;
    }

    public void setFromWifi(boolean fromWifi) {
        this.fromWifi = fromWifi;
    }
}
