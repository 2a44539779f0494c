/*
 * Finds the app's account in AccountManager, opening the add-account login flow until one exists.
 * obtainAccount checks that an authenticator is registered for the account type, which is the app
 * package name, passes the caller's address and page history as options, then loops addAccount and
 * getAccounts until at least one accessible account comes back. getAccounts drops accounts whose
 * password read throws SecurityException. isAuthenticatorRegistered caches its answer in two
 * static flags for the life of the process.
 */
package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AccountsException;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;

import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kit.StringUtil;

/**
 * Helper class for {@link AccountManager}.
 * <p>
 * <pre>
 *                          关键任务,获取一个 Account {@linkplain #obtainAccount(AccountManager, Activity, String)}
 * </pre>
 */
public class AccountHelper {

    /**
     * Set once the first check finishes; later calls return registered without asking
     * AccountManager again, even when the answer was false.
     */
    private static boolean registeredChecked; // 是否校验

    private static boolean registered; // 注册结果

    /**
     * An IOException subtype, thrown when no matching authenticator is registered or every account
     * was denied by SecurityException.
     */
    private static class AccountMissingException extends IOException {

        private static final long serialVersionUID = 1L;
    }

    /**
     * 获取第一个可用账户,没有账户时调起登录界面添加账户
     *
     * @param am
     * @param activity
     * @param fragmentClzName 记录到页面历史中的类名,为空时使用 activity 的类名
     * @return
     * @throws OperationCanceledException if the activity is finishing or the request was canceled
     * @throws IOException                if the authenticator is not registered or no account is accessible
     * @throws AccountsException          if the add account process failed
     */
    public static Account obtainAccount(final AccountManager am, final Activity activity, String fragmentClzName) throws IOException,
            AccountsException {

        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }

        // A finishing activity cannot host the login flow, so this is reported as a cancel.
        if (activity.isFinishing()) {
            throw new OperationCanceledException();
        }

        try {
            if (!isAuthenticatorRegistered(am)) {
                throw new AccountMissingException();
            }

            Bundle bundle = new Bundle();
            // The caller's address comes from SupperActivity.getFromAddress when available,
            // otherwise from the activity's class name.
            if (activity instanceof SupperActivity) {
                bundle.putString("_s_from_m_address_e_", ((SupperActivity) activity).getFromAddress());
            } else {
                bundle.putString("_s_from_m_address_e_", activity.getClass().getName());
            }

            // Page history is the activity intent's history with fragmentClzName appended, or the
            // activity class name when that is empty.
            bundle.putStringArrayList("KEY_FROM_PAGE_HISTORY", StringUtil.isNotEmpty(fragmentClzName)?SupperActivity.getPageHistory_append(activity.getIntent(),fragmentClzName):SupperActivity.getPageHistory_append(activity.getIntent(),activity.getClass().getName()));
            AccountManagerFuture<Bundle> future;
            Account[] accounts = getAccounts(am);
            // 没有账户时调起登录界面添加账户,直到获取到账户为止
            while (accounts.length == 0) {
                future = am.addAccount(getAccountType(), null, null, bundle, activity, null, null);
                final Bundle result = future.getResult();
                accounts = getAccounts(am);
            }
            return accounts[0];
        } catch (OperationCanceledException e) {
            throw e;
        } catch (AccountsException e) {
            throw e;
        } catch (AccountMissingException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    public static boolean isAuthenticatorRegistered(AccountManager am) {
        if (registeredChecked) {
            return registered;
        }

        // Takes the first description whose type matches; registered is true only if that
        // authenticator's package is also this app's package, so type "a.b" served from package
        // "c.d" gives false.
        AuthenticatorDescription[] descs = am.getAuthenticatorTypes();
        if (descs != null && descs.length > 0) {
            for (AuthenticatorDescription desc : descs) {
                if (desc != null && getAccountType().equals(desc.type)) {
                    registered = getAccountType().equals(desc.packageName);
                    break;
                }
            }
        }

        registeredChecked = true;
        return registered;
    }

    public static Account[] getAccounts(AccountManager am) throws OperationCanceledException, AuthenticatorException, IOException {
        AccountManagerFuture<Account[]> byTypeAndFeatures = am.getAccountsByTypeAndFeatures(getAccountType(),
                null, null, null);
        // getResult blocks until the query finishes.
        Account[] accounts = byTypeAndFeatures.getResult();
        // A null or empty result gives an empty array, never null, which obtainAccount's length
        // check depends on.
        if (accounts != null && accounts.length > 0)
            return filterAccessible(am, accounts);
        return new Account[0];
    }

    /**
     * Filter out accounts we cannot access.
     *
     * @param am
     * @param accounts
     *                 the accounts to filter
     * @return accessible accounts
     */
    private static Account[] filterAccessible(final AccountManager am, final Account[] accounts) throws AccountMissingException {
        List<Account> accountList = new ArrayList<>(accounts.length);
        boolean securityDenied = false;

        for (Account account : accounts) {
            try {
                // The password is read only to probe access; a SecurityException marks the account
                // as unusable.
                am.getPassword(account);
                accountList.add(account);
            } catch (SecurityException e) {
                securityDenied = true;
                continue;
            }
        }

        // 如果过滤后的账号为空,且出现安全异常,抛出异常
        if (accountList.isEmpty() && securityDenied) {
            // Example: three accounts with one denied returns two; all three denied throws here
            // instead of returning an empty array.
            throw new AccountMissingException();
        }

        Account[] result = new Account[accountList.size()];
        return accountList.toArray(result);
    }

    /**
     * 获取账户类型
     *
     * @return
     */
    private static String getAccountType() {
        return SupperApplication.getAppContext().getPackageName();
    }
}
