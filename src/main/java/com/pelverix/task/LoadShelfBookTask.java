/*
 * Background task that loads a user's home page profile and fills in shelf books, VIP state,
 * friend status and store books depending on the mode. In shelf mode it picks up to four local
 * books that are neither imported nor pending import and whose file path does not end in txt, epub
 * or pdf. Each of these is mapped to a ShelfBook with a numeric format code, and the VIP flag is
 * set from the current VIP info. When the IM switch is on, it also requests the extended home page
 * for store books, and outside shelf mode it requests the friend status.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.AdvSwitch;
import com.pelverix.model.Book;
import com.pelverix.model.BookListPage;
import com.pelverix.model.UserProfile;
import com.pelverix.model.VipInfo;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;
import com.pelverix.model.ShelfBook;
import kit.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LoadShelfBookTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi bookService;

    @Inject
    BookDao bookDao;

    @Inject
    BookGroupDao bookGroupDao;

    private String friendId;

    /**
     * When true, the local shelf scan runs and friend status is left alone; when false, the scan
     * is skipped.
     */
    private boolean shelfMode;


    public LoadShelfBookTask(Context context, String friendId,boolean shelfMode) {
        super(context);
        this.friendId = friendId;
        this.shelfMode=shelfMode;
    }

    protected UserProfile load() throws Exception {
        UserProfile userProfile = bookService.getUserHomePage(this.friendId);
        if (shelfMode){
        // Reads all books, with -1 as the group argument and the map of existing groups.
        List<Book> bookList = bookDao.getBookList(-1, bookGroupDao.getAllBookGroupIdMap());
        List<Book> books = new ArrayList<>();
        int len=bookList.size();
        for (int i=0;i<len;i++) {
            Book item=bookList.get(i);
            // Skips imported books and books that still have a temporary import path.
            if (!item.isImportedBook() && !StringUtil.isNotEmpty(item.getTmpImportFilePath())) {
                // The path is lower-cased so the extension checks below ignore case.
                String filePath = StringUtil.toLowerCase(FileUtil.getBookFilePath(item));
                if (!filePath.isEmpty() && !filePath.endsWith(".txt") && !filePath.endsWith(".epub") && !filePath.endsWith(".pdf")) {
                    ShelfBook bookItem = new ShelfBook();
                    bookItem.setId(item.getBookID());
                    bookItem.setTitle(item.getBookTitle());
                    bookItem.setImg(item.getBookCoverURL());
                    // The format codes are epub 1, pdf 2, txt 3, online 4, h5 5, cartoon 6 and -1
                    // for anything else; for example, a format of "H5" gives 5.
                    int format = -1;
                    String tmpFormatStr = item.getBookFormat();
                    if ("epub".equalsIgnoreCase(tmpFormatStr)) {
                        format = 1;
                    } else if ("pdf".equalsIgnoreCase(tmpFormatStr)) {
                        format = 2;
                    } else if ("txt".equalsIgnoreCase(tmpFormatStr)) {
                        format = 3;
                    } else if ("online".equalsIgnoreCase(tmpFormatStr)) {
                        format = 4;
                    } else if("h5".equalsIgnoreCase(tmpFormatStr))
                        format = 5;
                    else if("cartoon".equalsIgnoreCase(tmpFormatStr)) {
                            format = 6;
                        }
                    bookItem.setFormat(format);
                    books.add(bookItem);
                    // Stops after four matches, so the profile gets at most four shelf books.
                    if (books.size() == 4)
                        break;
                }
            }
        }
        userProfile.setBooks(books);
            VipInfo vipInfo = UserManager.getVipInfo();
            // A user counts as VIP only when VIP info exists and its free time is above zero.
            userProfile.setIsvip(vipInfo!=null&&vipInfo.getVipFreeTime()>0);
        }
        BookListPage bookListPage = null;
        if (AdvSwitch.im_is_opened()) {
            // A failure here is printed and leaves bookListPage null, so store books are not set.
            try {
                bookListPage = bookService.getUserHomePageExtend(1, this.friendId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Outside shelf mode, friend status comes from the service when the IM switch is on
            // and is 0 when it is off; errors are printed and ignored.
            if (!this.shelfMode)
                if (AdvSwitch.im_is_opened())
                    userProfile.setFriendStatus(bookService.getFriendStatus(this.friendId));
                else
                    userProfile.setFriendStatus(0);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if (null != bookListPage && null != bookListPage.getBooks())
            userProfile.setStoreBooks(bookListPage.getBooks());
        return userProfile;
    }

    @Override
    protected Object run() throws Exception {
        return this.load();
    }
}
