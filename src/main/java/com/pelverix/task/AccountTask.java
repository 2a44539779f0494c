package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/**
 * A task that signs users in and out: it keeps the device's one account of the app (type = the
 * package name, named by the user id, the token as its password) in step with the logged-in user.
 */
public abstract class AccountTask<T> extends BaseRoboAsyncTask<T> {

    protected AccountTask(Context context) {
        super(context);
    }

    /** The app's signed-in account, or null. */
    protected Account getLoginedAccount(AccountManager am) {
        Account[] accounts = am.getAccountsByType(getContext().getPackageName());
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** Removes the account from the device; true when it is gone. */
    protected boolean removeOldAccount(AccountManager am, Account account, UserDao userDao) {
        return am.removeAccountExplicitly(account);
    }

    /**
     * Makes the user the device's account (the login name kept with it) and the app's logged-in
     * user.
     */
    protected void createOrUpdateAccount(User user, String loginName, AccountManager am, UserDao userDao) throws Exception {
        Account account = new Account(user.getUserID(), getContext().getPackageName());
        Account old = getLoginedAccount(am);
        if (old != null && !old.name.equals(account.name)) removeOldAccount(am, old, userDao);
        if (old == null || !old.name.equals(account.name)) {
            am.addAccountExplicitly(account, user.getLgaxy(), null);
        } else {
            am.setPassword(account, user.getLgaxy());
        }
        am.setUserData(account, "login_name", loginName);
        userDao.saveOrUpdateUser(user);
        UserManager.saveLoginUser(user, getClass().getSimpleName());
    }
}
