/*
 * Background task that makes sure a chapter list exists for a book and then searches it from a
 * given chapter. If the caller passed no chapters, it rebuilds the read record and creates the
 * PageLayoutManager for the book's type, whose getChapters supplies the list. The list, whether
 * passed in or built, goes to BookUtil.searchContent together with the handler. The search results
 * from that call become the task result.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookExtraDao;
import com.pelverix.db.BuyDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.util.BookUtil;
import com.pelverix.util.FileUtil;
import app.reader.Ebk2BookLoader;
import reader.EpubBookLoader;
import app.reader.PageLayoutManager;
import app.reader.ChapterContentLoader;
import app.reader.TxtChapterParser;
import reader.UmdBookLoader;

import java.util.List;

public class LoadChaptersTask extends BaseRoboAsyncTask {

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    BookDao bookDao;

    @Inject
    BuyDao contentDao;

    @Inject
    BookExtraDao sourceDao;

    Handler handler;

    Book book;

    String chapterId;

    /**
     * This is the caller's list; when null or empty, loadChapters replaces it with the built list,
     * so a later run on the same task reuses it.
     */
    List<ChapterItem> chapters;

    @Override
    public Object run() throws Exception {
        return this.loadChapters();
    }

    public LoadChaptersTask(Context context, Handler handler, String chapterId, Book book, List<ChapterItem> chapters) {
        // The handler is passed to the base task and also kept for searchContent.
        super(context,handler);
        this.handler = handler;
        this.book = book;
        this.chapterId = chapterId;
        this.chapters = chapters;
    }

    public List<BookUtil.SearchResult> loadChapters() throws Exception {

        if(this.chapters==null||this.chapters.size()==0)
        {
            String bookId = book.getBookID();
            ReadRecord readRecord = readRecordDao.getReadRecord(bookId);
            // A missing record is replaced by a new one for this book.
            if (readRecord == null)
                readRecord = ReadRecord.createRecord(book.getBookID());

            // Negative positions are set to 0 before the loaders use them.
            if (readRecord.getPosition() < 0) {
                readRecord.setPosition(0);
            }

            // If the book is no longer in the database, its stored record is removed and a new
            // record at position 0 is used instead, so an old position is not applied.
            if (bookDao.getBook(bookId) == null) {
                try {
                    readRecordDao.deleteReadRecord(bookId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                readRecord = new ReadRecord();
                readRecord.setBookId(bookId);
                readRecord.setPosition(0);
            }

            Book.BookType bookType = book.getBookType();

            PageLayoutManager layoutManager = null;
            String bookPath= FileUtil.getBookPath(book);
            if (bookType == Book.BookType.TXT) {
                // Each loader gets null as its second argument and is reset to its start position
                // before its chapters are read.
                layoutManager = new TxtChapterParser(getContext(), null, readRecord, bookPath,book);
                layoutManager.resetPosition();

            } else if (bookType == Book.BookType.EPUB) {
                layoutManager = new EpubBookLoader(getContext(), null, readRecord, book, sourceDao, contentDao);
                layoutManager.resetPosition();
            }
            else if(bookType==Book.BookType.ONLINE){
                layoutManager=new ChapterContentLoader(getContext(),null,readRecord,book);
                layoutManager.resetPosition();
            }
            else if(bookType==Book.BookType.EBK2){
                layoutManager=new Ebk2BookLoader(getContext(),null,readRecord,book);
                layoutManager.resetPosition();
            }
            else if(bookType==Book.BookType.UMD){
                // UMD books use the path from getBookFilePath, while TXT books use getBookPath.
                layoutManager=new UmdBookLoader(getContext(),null,readRecord,FileUtil.getBookFilePath(book),book);
                layoutManager.resetPosition();
            }
            this.chapters = layoutManager.getChapters();


        }

        // This throws when no chapters are available, whether they were passed in or built; the
        // message says chapter content failed to load.
        if (this.chapters == null || this.chapters.size() == 0)
            throw new Exception("章节内容加载失败!");


        return BookUtil.searchContent(chapterId,book,this.chapters,this.handler);


    }
}
