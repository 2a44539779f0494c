/*
 * Creates missing book extra records in the background. After BookExtraDao2.loadInit, it takes the
 * book ids from the read records and loads those books, filtered by two fixed type codes. Each
 * book without an extra entry then gets a BookUpdateInfo2 built from its downloaded chapter count.
 */
package com.pelverix.task;

import com.pelverix.db.BookDao;
import com.pelverix.db.BookExtraDao2;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookUpdateInfo2;

import java.util.List;

import app.download.ChapterDownloadTask;
import handler.AppHandler;

/**
 * 对所有BookExtra数据库进行初始化
 */
public class InitBookExtraInfoTask extends AppHandler{

    protected Void initBookExtras() throws Exception {
        BookExtraDao2.loadInit();
        ReadRecordDao readRecordDao=ReadRecordDao.getReadRecordDao();
        List<String> readRecordBookIds=readRecordDao.getBookIdList();
        BookDao bookDao=BookDao.getBookDao();
        List<Book> bookList=bookDao.getBookListByIds(readRecordBookIds,new int[]{101,102});
        if(bookList==null||bookList.size()==0)return null;
        for(Book book:bookList){
            // Each book runs in its own try block, so a failure is printed and the remaining books
            // are still processed. Books that already have an extra entry, or whose chapter count
            // is not above zero, are skipped.
            try {
                if(BookExtraDao2.getBookExtraInfo(book.getBookID())!=null)continue;
                int chapterSize= ChapterDownloadTask.getChapterSizeIfExists(book.getBookID());
                if(chapterSize>0){
                    BookUpdateInfo2 updateInfo=BookUpdateInfo2.getInstance(book.getBookID(),chapterSize);
                    BookExtraDao2.create(updateInfo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return null;
    }




    @Override
    protected Object doInBackground() throws Exception {
        return initBookExtras();
    }


}
