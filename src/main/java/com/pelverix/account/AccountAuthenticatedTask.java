/*
 * Base for background tasks that must run with a signed-in account: run() resolves an Account,
 * records its name and password, then hands it to the subclass's run(Account). The context must be
 * an Activity, held weakly; otherwise run() throws or returns null depending on
 * GlobalConfig.isShowErrMsg(). Below HIGH the first account from AccountHelper.getAccounts is
 * used, or one built from the cached User, and with neither the task fails; at HIGH the account
 * always comes from AccountHelper.obtainAccount, which can open the login screen. An
 * OperationCanceledException is sent to the listener from getOnDialogCloseListener instead of the
 * default handling.
 */
package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import dialog.ConfirmDismissListener;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import kit.StringUtil;

/**
 * <pre>
 *
 * 1.{@link Account#name} 用户ID,也就是账户ID
 * 2.{@link AccountManager#getPassword(Account)} 的返回值,登录用的密码
 * 3.由 {@link #getCheckLoginLevel()} 来调整判断的逻辑,如果是 loginLevel 在 {@link LoginLevel#HIGH} 级别,
 * 那么不使用已有账户或缓存用户,直接通过 {@link AccountHelper#obtainAccount(AccountManager, Activity, String)} 获取账户
 * </pre>
 */
public abstract class AccountAuthenticatedTask<ResultT> extends BaseRoboAsyncTask<ResultT> {
    /**
     * 日志使用的TAG变量
     */
    private final String TAG = AccountAuthenticatedTask.class.getSimpleName();

    /**
     * Null until run() has resolved an account; exposed through getLoginedAccount.
     */
    private Account mLoginedAccount = null;

    /**
     * Password found for that account, possibly null; getLoginPwd falls back to the cached User
     * and then to an empty string.
     */
    private String loginPwd = null;

    private String loginedUserId = null;

    /**
     * A weak reference does not keep the Activity from being collected; run() treats a cleared
     * reference like a non-Activity context.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Injected for subclasses; nothing in this class reads it.
     */
    @Inject
    protected UserDao userDao;

    // 登录跳转时记录到页面历史中的类名
    private volatile String fragment_cls_name;

    /**
     * Returns this so the call can be chained; it must happen before run() to reach obtainAccount
     * as the page-history entry.
     */
    public AccountAuthenticatedTask<ResultT> setFragment_cls_name(String fragment_cls_name) {
        this.fragment_cls_name = fragment_cls_name;
        return this;
    }

    public AccountAuthenticatedTask(Context context) {
        super(context);
        initWf(context);
    }

    public AccountAuthenticatedTask(Context context, Handler handler) {
        super(context, handler);
        initWf(context);
    }

    public AccountAuthenticatedTask(Context context, Handler handler, Executor executor) {
        super(context, handler, executor);
        initWf(context);
    }

    public AccountAuthenticatedTask(Context context, Executor executor) {
        super(context, executor);
        initWf(context);
    }

    /**
     * Only an Activity context is kept; any other leaves activityRef null, which run() rejects.
     */
    private void initWf(Context context) {
        if (context instanceof Activity) {
            activityRef = new WeakReference<Activity>((Activity) context);
        }
    }

    @Override
    protected ResultT run() throws Exception {
        LoginLevel loginLevel = getCheckLoginLevel();
        User cacheUser = null;
        Account account = null;
        if (activityRef == null || activityRef.get() == null) {
            if (GlobalConfig.isShowErrMsg()) {
                throw new Exception("class " + getContext().getClass().getSimpleName() + " is not instanceof Activity");
            } else {
                return null;
            }
        }
        Activity activity = activityRef.get();
        final AccountManager accountManager = SupperApplication.getAccountManager();
        // NORMAL and LOW take the same path here: reuse an existing account, or fall back to the
        // cached user.
        if (loginLevel != LoginLevel.HIGH) {
            Account[] acnts = AccountHelper.getAccounts(accountManager);
            if (acnts != null && acnts.length > 0)
                account = acnts[0];
            // With no system account, the cached User stands in, its user id becoming the account
            // name.
            if (account == null) {
                cacheUser = UserManager.getCurrentUser();
                if (cacheUser == null)
                    throw new Exception("请登录!!!");
                account = convertUserToAccount(cacheUser);
            }
        }
        // Reached only at HIGH, since the lower levels either set an account or throw;
        // obtainAccount may block on the login flow until an account exists.
        if (account == null) {
            account = AccountHelper.obtainAccount(accountManager, activity, fragment_cls_name);
        }

        loginedUserId = account.name;
        // cacheUser is non-null only on the cached-user path, which lets that user's stored
        // password take precedence over the AccountManager lookup.
        loginPwd = getPasswordFromAccount(account, accountManager, cacheUser);

        mLoginedAccount = account;

        ResultT resutl = run(account);
        // Not reached if run(account) throws, so the reference then stays set.
        if (activityRef != null) {
            activityRef.clear();
        }
        return resutl;
    }

    /**
     * Looks in order at the cached User's password, AccountManager.getPassword, then user data
     * under key "pwd" if not blank; any exception from the manager is swallowed and whatever was
     * found so far, possibly null, is returned.
     */
    private String getPasswordFromAccount(Account account, AccountManager accountManager, User cacheUser) {
        String pass = null;
        if (cacheUser != null) {
            pass = cacheUser.getLgaxy();
        }
        // 优先使用缓存密码
        if (StringUtil.isNotEmpty(pass))
            return pass;
        try {
            pass = accountManager.getPassword(account);
            if (StringUtil.isEmpty(pass)) {
                String userData = accountManager.getUserData(account, "pwd");
                if (userData != null && userData.trim().length() > 0) {
                    pass = userData;
                }
            }

        } catch (Exception e) {

        }
        return pass;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // A cancelled login is not passed to the base handler; the close listener, if any, is told
        // with the task's context.
        if (e instanceof OperationCanceledException) {
            ConfirmDismissListener.ConfirmListener closeListener = getOnDialogCloseListener();
            if (closeListener != null) {
                closeListener.onDismiss(getContext(), null);
            }
            return;
        }
        super.onException(e);
    }

    /** Told when the login the task asked for was left without signing in; null tells no one. */
    protected ConfirmDismissListener.ConfirmListener getOnDialogCloseListener() {
        return null;
    }

    /**
     * 确定检测的登录权限等级
     *
     * @return
     */
    public abstract LoginLevel getCheckLoginLevel();

    @Override
    protected int getRetryCount() {
        return 0;
    }

    /**
     * 使用已登录的账户执行任务
     *
     * @return
     */
    protected abstract ResultT run(Account account) throws Exception;

    /**
     * Only HIGH changes run()'s logic; NORMAL and LOW behave the same.
     */
    public enum LoginLevel {
        /**
         * 必须要登录
         */
        HIGH,
        /**
         * 如果用户登录状态存在,那么就使用
         */
        NORMAL,
        /**
         * 与NORMAL一致
         */
        LOW
    }

    public Account getLoginedAccount() {
        return mLoginedAccount;
    }

    /**
     * When no password was recorded, the current cached User's password is used, and an empty
     * string is returned rather than null.
     */
    public String getLoginPwd() {
        String pwd = loginPwd;
        if(StringUtil.isEmpty(pwd)){
            User user=UserManager.getCurrentUser();
            if(user!=null&& StringUtil.isNotEmpty(user.getLgaxy())){
                pwd=user.getLgaxy();
            }
        }
        return StringUtil.isEmpty(pwd)?"":pwd;
    }

    public String getUserId() {
        return loginedUserId;
    }

    /**
     * The Account is built in memory only; nothing is added to AccountManager here.
     */
    private Account convertUserToAccount(User user) {
        return new Account(user.getUserID(), LoginActivityNew.getAppPackageName());
    }
}
