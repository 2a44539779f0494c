/*
 * Logs the user out by removing the logged-in Android account, clearing the current user, the
 * imported-book ids and the reading records, then logging out of the IM helper. The result is true
 * only when an account was found and removeOldAccount reported success; all the other steps run
 * either way.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.UserDao;
import com.pelverix.im.IMHelper;
import com.pelverix.model.ReadingHistoryItem;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import kit.StringUtil;

import java.util.List;

/**
 * 用户退出登录Task
 *
 */
public class UserLogoutTask extends AccountTask<Boolean> {

    private static final String TAG = UserLogoutTask.class.getSimpleName();

    /**
     * Keeps the default "unknow" when no logged-in account is found; otherwise it holds the
     * lower-cased account name for getUserId.
     */
    private String userId="unknow";

    public UserLogoutTask(Context context) {
        super(context);
    }

    @Inject
    UserDao userDao;

    @Inject
    ReadRecordDao readRecordDao;


    @Override
    protected Boolean run() throws Exception {
        boolean is = false;
        // The finally clears the current user even if the account lookup or removal throws; those
        // exceptions are already caught inside, so the steps after it still run.
        try {
            AccountManager accountManager = null;
            try {
                accountManager = AccountManager.get(SupperApplication
                        .getInstance());
                Account account = getLoginedAccount(accountManager);
                if (account != null) {
                    this.userId = StringUtil.toLowerCase(account.name);
                    is = removeOldAccount(accountManager, account, userDao);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            UserManager.setCurrentLoginedUsr((User) null, "UserLogoutTask");
        }
        ImportedBooksTask.clearImportedIds();
        clearUserReadRecord();
        IMHelper.getInstance().logout2();
        return is;
    }

    /**
     * Collects the book ids of the last-reading list and passes them to deleteReadRecordLogically;
     * a null or empty list does nothing, and errors are only logged.
     */
    private void clearUserReadRecord() {

        try {
            List<ReadingHistoryItem> readingHistoryItemList = readRecordDao.getLastReadingRecord();

            if (readingHistoryItemList == null || readingHistoryItemList.size() == 0) {
                return;
            }
            // Example: three history items for books A, B and A give ids {A, B, A}; duplicates are
            // passed on as is.
            String[] ids = new String[readingHistoryItemList.size()];

            for (int i = 0; i < readingHistoryItemList.size(); i++) {
                ids[i] = readingHistoryItemList.get(i).getBookId();
            }


            readRecordDao.deleteReadRecordLogically(ids);

            Logger.e(TAG, "clear user read record size = " + ids.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public String getUserId() {
        return userId;
    }
}
