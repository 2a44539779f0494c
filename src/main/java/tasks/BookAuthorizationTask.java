/*
 * An account-authenticated task that asks the card service to authorize a book key for the
 * signed-in account and, on success, records that key as pending. run delegates to checkAccess,
 * which calls the service and then markPending. The static helpers all share one lazily created
 * map of pending keys and ignore null or blank keys. The task requires the high login level.
 */
package tasks;

import android.accounts.Account;

import app.api.CardService;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import java.util.HashMap;
import java.util.Map;

public class BookAuthorizationTask extends AccountAuthenticatedTask {

    /**
     * Used as a set: only the keys matter and every stored value is null. getPendingKeys creates
     * it on first access, so reach it only through that method.
     */
    private static Map<String,String> pendingKeys;

    protected String bookKey;

    @Inject
    protected CardService service;

    @Override
    protected Object run(Account account) throws Exception {
        return checkAccess(account);
    }

    protected Boolean checkAccess(Account account) throws Exception {
        boolean result= service.authorize(bookKey, account.name);
        if(result){
            markPending(bookKey);
        }
        return result;
    }

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }


    public static Map<String, String> getPendingKeys() {
        if(pendingKeys==null){
            pendingKeys=new HashMap<>();
        }
        return pendingKeys;
    }

    public static boolean isPending(String bookKey){
        if(bookKey==null || bookKey.trim().length()==0){
            return false;
        }
        return getPendingKeys().containsKey(bookKey);
    }

    public static void markPending(String bookKey){
        if(bookKey==null || bookKey.trim().length()==0){
            return ;
        }
        getPendingKeys().put(bookKey,null);
    }

    public static void unmarkPending(String bookKey){
        if(bookKey==null || bookKey.trim().length()==0){
            return ;
        }
        // Removing an absent key is skipped early, so unmarking an unknown key leaves the map
        // untouched.
        if(!getPendingKeys().containsKey(bookKey)){
            return ;
        }
        getPendingKeys().remove(bookKey);
    }

    protected BookAuthorizationTask() {
        super(null);
    }

}
