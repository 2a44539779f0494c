/*
 * Builds, on the background thread, the page layout a reader screen shows for a book. It first
 * settles on the book to open: on a first open this is the shelf's saved copy when there is one.
 * It then settles on a read record: the one given, else the saved one, else a fresh one. A search
 * hit or a bookmark then moves that record. The getters expose the book, record and reward info
 * that were used, so a caller reads them after run completes.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookExtraDao;
import com.pelverix.db.BuyDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookmarkItem;
import com.pelverix.model.ChapterInfo;
import com.pelverix.util.FileUtil;

import java.util.List;

import ad.model.RewardInfo;
import app.api.BookStoreApi;
import app.download.ChapterDownloadTask;
import app.reader.ChapterContentLoader;
import app.reader.Ebk2BookLoader;
import app.reader.PageLayoutManager;
import app.reader.TxtChapterParser;
import reader.EpubBookLoader;
import reader.UmdBookLoader;

/**
 * Opens a book for reading: the page layout of its kind (online chapters, txt, epub, umd, ebk2)
 * at a position (the reading record, a search hit's chapter and offset, or a bookmark), sized off
 * the main thread. The first open (no record given) also takes the shelf's copy of the book and
 * the book's reward info.
 */
public class BookOpenInitTask extends BaseRoboAsyncTask {

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    BookDao bookDao;

    @Inject
    BookExtraDao extraDao;

    @Inject
    BuyDao buyDao;

    private final Book book;

    private final ReaderStyle style;

    private ReadRecord record;

    private String chapterId;

    private int offset;

    private BookmarkItem bookmark;

    /**
     * True only when the record constructor gets a null record and reloadRepeat false; the other
     * two constructors always set it false.
     */
    private final boolean firstOpen;

    /**
     * The book actually opened, either the given one or the shelf's stored copy; it is set by run,
     * so it is null before then.
     */
    private Book openedBook;

    private RewardInfo rewardInfo;

    public BookOpenInitTask(Context context, Book book, ReaderStyle style, String chapterId, int offset) {
        super(context);
        this.book = book;
        this.style = style;
        this.chapterId = chapterId;
        this.offset = offset;
        this.firstOpen = false;
    }

    public BookOpenInitTask(Context context, Book book, ReaderStyle style, BookmarkItem bookmark) {
        super(context);
        this.book = book;
        this.style = style;
        this.bookmark = bookmark;
        this.firstOpen = false;
    }

    /**
     * @param record the position, or null to open where the book was last read (the first open)
     * @param reloadRepeat whether the page layout is built again for the same record
     */
    public BookOpenInitTask(Context context, Book book, ReaderStyle style, ReadRecord record, boolean reloadRepeat) {
        super(context);
        this.book = book;
        this.style = style;
        this.record = record;
        // For example, a null record with reloadRepeat true gives false, so run skips the shelf
        // lookup and the reward fetch.
        this.firstOpen = record == null && !reloadRepeat;
    }

    @Override
    protected Object run() throws Exception {
        openedBook = book;
        if (firstOpen) {
            Book saved = bookDao.getBook(book.getBookID());
            if (saved != null) openedBook = saved;
            if (openedBook.isOnLineBook()) {
                // A failed reward fetch is only printed, so the book still opens, with rewardInfo
                // left null.
                try {
                    rewardInfo = new BookStoreApi().getBookAwardInfo(openedBook.getBookID(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Position precedence: the given record, else the saved record for the book, else a new
        // record that carries only the book id.
        ReadRecord rr = record != null ? record : readRecordDao.getReadRecord(openedBook.getBookID());
        if (rr == null) {
            rr = new ReadRecord();
            rr.setBookId(openedBook.getBookID());
        }
        if (chapterId != null) {
            List<ChapterInfo> chapters = ChapterDownloadTask.getAndSaveChapterInfoList(openedBook.getBookID());
            // A linear search for the chapter id; if no chapter matches, the record keeps its
            // chapter index, but the start and char offset below are still set.
            for (int i = 0; i < chapters.size(); i++) {
                if (chapterId.equals(chapters.get(i).getId())) {
                    rr.setChapterIndex(i);
                    break;
                }
            }
            rr.setStartShowable(0);
            rr.setCharIndex(offset);
        } else if (bookmark != null) {
            rr.setChapterIndex(bookmark.getChapterIndex());
            rr.setStartShowable(Math.max(0, bookmark.getShowableIndex()));
            rr.setStartIndexOfShowable(Math.max(0, bookmark.getIndexOfShowable()));
        }
        // Stored so that getReadRecord returns the position the layout was built from, not the one
        // passed in.
        record = rr;
        PageLayoutManager layout = createLayout(rr, openedBook);
        // Sizing runs here, on the background thread, before the layout is handed to onSuccess.
        layout.initSizes();
        return layout;
    }

    private PageLayoutManager createLayout(ReadRecord rr, Book book) {
        Context context = getContext();
        // Any type without its own case, txt included, goes to the txt chapter parser.
        switch (book.getBookType()) {
            case ONLINE:
                return new ChapterContentLoader(context, style, rr, book);
            case EPUB:
                return new EpubBookLoader(context, style, rr, book, extraDao, buyDao);
            case UMD:
                return new UmdBookLoader(context, style, rr, FileUtil.getBookFilePath(book), book);
            case EBK2:
                return new Ebk2BookLoader(context, style, rr, book);
            default:
                return new TxtChapterParser(context, style, rr, FileUtil.getBookPath(book), book);
        }
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    public Book getOpenedBook() {
        return openedBook;
    }

    public RewardInfo getRewardInfo() {
        return rewardInfo;
    }

    public ReadRecord getReadRecord() {
        return record;
    }
}
