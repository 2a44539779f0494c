/*
 * Account-authenticated task that asks the card service to download a book into a target file. It
 * passes the book ID, source URL, auth token and the signed-in account name. run hands the account
 * to downloadBook and returns the service's boolean result. It requires the high login level.
 */
package tasks;

import android.accounts.Account;
import android.content.Context;

import app.api.CardService;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import java.io.File;

public class BookDownloadTask extends AccountAuthenticatedTask {

    private String bookId;

    private String sourceUrl;

    private String authToken;

    private File targetFile;

    @Inject
    CardService service;

    @Override
    protected Object run(Account account) throws Exception {
        return downloadBook(account);
    }

    public BookDownloadTask(Context context, String bookId, String sourceUrl, String authToken, File targetFile) {
        super(context);
        this.bookId = bookId;
        this.sourceUrl = sourceUrl;
        this.authToken = authToken;
        this.targetFile = targetFile;
    }

    protected Boolean downloadBook(Account account) throws Exception {
        return service.downloadBook(bookId,sourceUrl,authToken,account.name,targetFile);
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }

}
