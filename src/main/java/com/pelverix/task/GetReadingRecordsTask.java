/*
 * Builds the reading history list from the local database. Records from ReadRecordDao are
 * de-duplicated by book id, keeping the first record seen for each book. Each kept item is then
 * marked readable or not from its Book row in BookDao.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.ReadingHistoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetReadingRecordsTask extends BaseRoboAsyncTask<List<ReadingHistoryItem>> {

    @Inject
    ReadRecordDao readingRecordDao;

    @Inject
    BookDao bookDao;

    @Override
    protected List<ReadingHistoryItem> run() throws Exception {
        return loadReadingRecords();
    }

    public GetReadingRecordsTask(Context context){
        super(context);
    }

    protected List<ReadingHistoryItem> loadReadingRecords() throws Exception {
        List<ReadingHistoryItem> listNoDup = readingRecordDao.getLastReadingRecord();
        // Holds the book ids already emitted. For example, records for books A, B, A produce items
        // A and B.
        Map<String, String> dupMap = new HashMap<String, String>();
        List<ReadingHistoryItem> listFinal = new ArrayList<>();
        for (ReadingHistoryItem item : listNoDup) {
            if (dupMap.containsKey(item.getBookId())) {
                continue;
            }
            dupMap.put(item.getBookId(), "");
            Book book = bookDao.getBook(item.getBookId());
            // Items whose book is not found in BookDao keep their existing canReading value.
            if (book != null) {
                item.setCanReading(book.canReading());
            }
            listFinal.add(item);
        }
        return listFinal;
    }

}
