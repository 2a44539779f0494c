/*
 * Loads the logged-in user on a background thread. It either returns the locally stored user, or,
 * when forceReload is set and the network is up, logs in again with the stored credentials. A
 * successful server login is saved locally, cached for messaging and passed to VIP sync, and
 * usrFrom then reads Server; otherwise it stays Locale. Missing login data raises AuthException,
 * which onException ignores, while other failures are logged. Static helpers write a login
 * statistics record and choose a label for the login type.
 */
package com.pelverix.task;

import com.pelverix.base.SupperApplication;
import com.pelverix.model.ConfigSource;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import com.pelverix.im.IMHelper;
import com.core.sdk.core.Logger;
import app.api.ServerApi;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import analytics.AdStatHelper;
import kit.StringUtil;
import kit.PhoneUtil;
import kit.NetworkUtil;
import exception.AuthException;
import handler.AppHandler;

import java.util.Map;

public class LoadUserTask extends AppHandler<User> {
    private static final String TAG = LoadUserTask.class.getSimpleName();

    private final boolean forceReload;
    private volatile String loginName;

    /**
     * Holds the locally stored user from the latest run; the server copy is compared against it.
     */
    User oldUser = null;

    /**
     * Tells callers whether the returned user came from local storage or from the server. It is
     * reset to Locale at the start of every run.
     */
    private ConfigSource usrFrom = ConfigSource.Locale;
    private boolean needSync = false;

    /**
     * 构造
     * @param forceReload 是否强制加载新信息
     */
    public LoadUserTask(boolean forceReload) {
        this.forceReload = forceReload;
    }


    public String getLoginName() {
        return loginName;
    }

    @Override
    public User doInBackground() throws Exception {
        usrFrom = ConfigSource.Locale;
        User user = UserManager.getLoginUser();
        if (user == null) {
            throw new AuthException("用户未登录");
        }
        String userID = user.getUserID();
        String lgaxy = user.getLgaxy();
        // A user counts as logged in if either the user ID or the credential field is present;
        // only both empty fails.
        if (StringUtil.isEmpty(userID) && StringUtil.isEmpty(lgaxy)) {
            throw new AuthException("用户未登录");
        }
        oldUser = user;

        if (!forceReload) {
            usrFrom = ConfigSource.Locale;
            return oldUser;
        } else {
            // A reload needs the user ID. A user with only the credential field fails here with a
            // plain Exception, which onException logs.
            if (StringUtil.isEmpty(userID)) {
                throw new Exception("userName is null");
            }
            // When offline, the local user is returned and usrFrom stays Locale.
            if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {//没有网络连接
                return oldUser;
            }
            loginName = userID;
            User newUser = null;
            // Login errors are only printed, so newUser stays null and the task falls back to the
            // local user.
            try {
                newUser = ServerApi.getInstance().loginByPassword(loginName, lgaxy, "UserLoadTask");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (newUser != null) {

                if (oldUser.getUserID().equals(newUser.getUserID())) {//同一用户
                    // For the same user, extra1 is copied from the local record into the server
                    // copy before that copy is saved.
                    if (oldUser.getCoupon()>0&&newUser.getCoupon()==0) {//本地有抵用但服务器没有则按照本地处理
                        newUser.setExtra1(oldUser.getExtra1());
                    }
                }
                UserManager.saveLoginUser(newUser, "UserLoadTask");
                IMHelper.getInstance().cacheUser(newUser);
                LoginTask.syncVIPInfo(newUser.getUserID());
                usrFrom = ConfigSource.Server;

                return newUser;
            } else {
                return oldUser;
            }
        }
    }

    /**
     * Passes a null target, so the recorded target becomes page_self.
     */
    public static void stat_tj(User user, PageKey source_page, String parent_page, String login_type, Map<String, Object> his) {
        stat_tj(user, source_page, parent_page, null, login_type, his);
    }

    public static void stat_tj(User user, PageKey source_page, String parent_page, String target, String login_type, Map<String, Object> his) {
        // Nothing is recorded for a null user. The login type falls back to the user's platform
        // text when it is empty.
        if (user != null) {
            StatRecord statRecord = StatRecord.getNewInstance();
            statRecord.setPage(source_page.name());
            statRecord.setParentPage(parent_page);
            statRecord.addParamForPage("login_type", StringUtil.isEmpty(login_type) ? user.getPlatformText() : login_type);
            statRecord.addParamForPage("user_id", user.getUserID());
            statRecord.setAction(StatAction.login.name());
            if (StringUtil.isEmpty(target)) {
                statRecord.setTarget(PageKey.page_self.name());
            } else {
                statRecord.setTarget(target);
            }
            AdStatHelper.addToDB(statRecord.addPageHistoryMap(his));
        }
    }

    public ConfigSource getUsrFrom() {
        return usrFrom;
    }

    /**
     * Checks run in order: a phone number wins, then an empty value means temporary user, then a
     * null user gives "unknown". Example: "" with any user returns the temporary-user label.
     */
    public static String getLoginTypeText(String newPwd, User newUser) {
        if (PhoneUtil.isPhoneNumber(newPwd)) {
            return "手机号";
        } else if (StringUtil.isEmpty(newPwd)) {
            return "临时用户";
        } else if (newUser == null) {
            return "unknown";
        } else {
            return newUser.getPlatformText();
        }
    }

    @Override
    protected void onException(Exception ex) throws RuntimeException {
        if(ex instanceof AuthException)
            return;

        Logger.e(TAG, "LoginException:", ex);
    }

    public boolean isNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }
}
