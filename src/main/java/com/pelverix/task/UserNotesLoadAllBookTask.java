/*
 * Builds a map from book id to BookSummary for the logged-in user, starting from the local note
 * records and then adding the books that the reader API reports notes for. Remote ids are joined
 * into one ":::"-separated string for a single book store lookup, and each returned book becomes a
 * summary carrying its note count. Remote entries replace local ones that have the same id.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.PageInfoPositionRecordDao.BookSummary;
import com.pelverix.model.Book;
import com.pelverix.model.BookCountInfo;
import app.api.BookStoreApi;
import app.api.ReaderApi;
import kit.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取本地和云端书籍id集合
 */

public class UserNotesLoadAllBookTask extends AccountAuthenticatedTask {

    @Inject
    PageInfoPositionRecordDao noteDao;

    @Inject
    ReaderApi noteCountService;

    @Inject
    BookStoreApi bookService;

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadAllNoteBooks(account);
    }

    public UserNotesLoadAllBookTask(Context context) {
        super(context);
    }

    protected Map<String, BookSummary> loadAllNoteBooks(Account account) throws Exception {

        String userName = account.name;

        // An account with an empty name yields null rather than an empty map.
        if (StringUtil.isEmpty(userName)) {
            return null;
        }

        Map<String, BookSummary> hashMap = noteDao.getPageInfoPositionRecordAllBookId();

        if (hashMap == null) {
            hashMap = new HashMap<>();
        }

        List<BookCountInfo> countInfoList = noteCountService.getNoteBookIds(userName);

        // With no remote note counts, the local map, possibly empty, is returned as is.
        if (countInfoList==null||countInfoList.size()==0){
           return hashMap;
        }


        Map<String,Integer> countMap=new HashMap<>();

        StringBuilder sb=new StringBuilder();

        // Example: ids A, B and C produce "A:::B:::C"; the separator is skipped after the last id.
        // A non-numeric count makes parseInt throw, which ends the task with that exception.
        for (int i=0;i<countInfoList.size();i++){
            BookCountInfo bookCountInfo=countInfoList.get(i);
            sb.append(bookCountInfo.getBookID());
            if (i<countInfoList.size()-1){
                sb.append(":::");
            }
            countMap.put(bookCountInfo.getBookID(),Integer.parseInt(bookCountInfo.getNum()));
        }

        List<Book> bookList = bookService.getBooksByIds(sb.toString());

        for (Book b:bookList){
            if (b==null){
                continue;
            }
            BookSummary bs=new BookSummary();
            bs.setBookId(b.getBookID());
            bs.setBookTitle(b.getBookTitle());
            bs.setBookCoverUrl(b.getBookCoverURL());
            bs.setBookAuthor(b.getBookAuthor());
            // The count is null when the returned id is absent from countMap.
            bs.setNoteCount(countMap.get(b.getBookID()));

            int bookFrom=b.getBookFrom();

            // bookFrom 0 or 1 maps to "1"; every other value maps to "0".
            if (bookFrom==0||bookFrom==1){
                bs.setBookFrom("1");
            }else {
                bs.setBookFrom("0");
            }

            hashMap.put(b.getBookID(), bs);

        }


        return hashMap;
    }
}
