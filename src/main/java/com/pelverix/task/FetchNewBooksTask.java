/*
 * Fetches the recommended books for a group and keeps only those not already in the local
 * database. Each book it keeps is tagged with one shared stat event before the list is returned.
 */
package com.pelverix.task;

import android.content.Context;

import ad.model.AdBookList;
import app.api.BookStoreApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import analytics.StatEvent;
import kit.StringUtil;

/**
 * 远程读取推荐书列表
 */
public class FetchNewBooksTask extends BaseRoboAsyncTask
{

    @Inject
    BookDao bookDao;

    int groupId;

    public FetchNewBooksTask(Context context, int groupId)
    {
        super(context);
        this.groupId=groupId;
    }

    @Override
    public Object run() throws Exception
    {
        return loadNewBooks();
    }

    public List<Book> loadNewBooks() throws Exception
    {
        // A new API instance is made on every call; the injected DAO is used only for local ids.
        BookStoreApi bookStoreApi=new BookStoreApi();
        AdBookList items= bookStoreApi.getNewRecommendBooks(groupId);
        // A null response is an error, while an empty book list gives null.
        if(items==null)
            throw new Exception("获取书籍信息失败[01]");
        List<Book> bookList=items.getBooks();
        if(bookList!=null&&bookList.size()>0){
            Map<String,String> localBookIds=null;
            // A failed lookup is swallowed and leaves the map null, which makes every fetched book
            // count as new.
            try{
                localBookIds= bookDao.getAllBookIdMap();
            }catch (Exception ne){
            }
            List<Book> newBooks=new ArrayList<>();
            // One event object is shared by every book returned.
            StatEvent statEvent=StatEvent.create("006");
            for (Book book : bookList)
            {
                // Ids are compared in lower case, so local map keys must be lower case for a
                // match; for example, remote "AB12" matches a local key "ab12".
                String nid= StringUtil.toLowerCase(book.getBookID());

                if(localBookIds==null||!localBookIds.containsKey(nid)){
                    book.setBookSF(statEvent);
                    newBooks.add(book);
                }
            }

            // For example, with 3 fetched books of which 2 are local, this returns a list of 1; if
            // all are local, it returns an empty list.
            return newBooks;
        }
        return null;
    }
}
