/*
 * Loads one page of the user's book list from the book store at normal login level and records the
 * ids on that page in a static map. The map is shared by every instance and is used as a set: keys
 * are book ids and values are always null. Other code can add, remove or clear ids through the
 * static methods.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.BookStoreApi;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.Book;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportedBooksTask  extends AccountAuthenticatedTask
{
    @Inject
    BookStoreApi userService;
    
    int pageNo=1;
    
    /**
     * The map is created lazily by getImportedIds and is never null after that call.
     */
    private static Map<String,String> importedIds;
    
    public ImportedBooksTask(Context context,int pageNo)
    {
        super(context);
        this.pageNo=pageNo;
    }

    @Override
    protected Object run(Account account) throws Exception
    {
        return loadBooks(account);
    }
    
    protected List<Book> loadBooks(Account account) throws Exception
    {
        // The stored login password is sent with the account name for every page request.
        String pwd=this.getLoginPwd();
        List<Book> books= userService.getMyBooks(account.name,pwd,pageNo);
        // The map is cleared only when the page has books, so an empty or null page keeps the
        // earlier ids. Loading page 2 replaces the ids from page 1; it does not add to them.
        if(books!=null&&books.size()>0){
            clearImportedIds();
            for (Book book : books){
                addImportedId(book.getBookID());
            }
        }
        return books;
    }
    
    public static Map<String, String> getImportedIds()
    {
        if (importedIds == null)
        {
            importedIds = new HashMap<>();
        }
        return importedIds;
    }
    
    public static void addImportedId(String bookId)
    {
        // Null or blank ids are ignored, and so are never stored.
        if (bookId == null || bookId.trim().length() == 0)
            return;
        getImportedIds().put(bookId, null);
    }
    
    public static void removeImportedId(String bookId)
    {
        if (bookId == null || bookId.trim().length() == 0)
            return;
        
        // Removing an absent id does nothing.
        if (getImportedIds().containsKey(bookId))
        {
            getImportedIds().remove(bookId);
        }
    }
    
    public static void clearImportedIds()
    {
        getImportedIds().clear();
    }

    @Override
    public LoginLevel getCheckLoginLevel()
    {
        return LoginLevel.NORMAL;
    }
}
