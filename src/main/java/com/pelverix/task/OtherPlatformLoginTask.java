/*
 * Logs a user in through a third-party platform. The constructor normalizes the inputs and maps
 * the share media to a SharePlatform. login() calls the server, records the outcome in StatUtil,
 * and stores the user in the system account and local DB. It then logs out of IM, logs a device
 * event and syncs VIP info. The user logged in beforehand is kept in currentUser, so that
 * showLoginResult can detect a temp user's gold moving to the new account and show a toast.
 */
package com.pelverix.task;

import android.accounts.AccountManager;
import android.content.Context;
import android.widget.Toast;

import com.core.sdk.core.BaseApplication;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.im.IMHelper;
import com.pelverix.model.User;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.api.ServerApi;
import app.device.DeviceInfo;
import kit.StringUtil;
import kit.ToastUtil;
import share.SharePlatform;

public class OtherPlatformLoginTask extends AccountTask {

    @Inject
    UserDao userDao;

    String platformName;

    String userId;

    String accessToken;

    String tagName;

    final SharePlatform platform;

    @Inject
    AccountManager accountManager;

    /**
     * Set at the start of login() and read in showLoginResult; it is null when nobody was logged
     * in before.
     */
    private User currentUser = null;

    private String pendingMessage = "";

    String extraInfo;

    @Override
    protected void onSuccess(Object o) throws Exception {
        User user = (User) o;
        showLoginResult(user);
    }

    @Override
    public Object run() throws Exception {
        return login();
    }

    public OtherPlatformLoginTask(Context context,
                                  String platformName,
                                  String userId,
                                  String accessToken,
                                  String tagName,
                                  SHARE_MEDIA shareMedia,
                                  String extraInfo) {
        super(context);
        // Platform and tag names are lowercased. userId and accessToken are concatenated onto an
        // empty string, so a null becomes the text "null".
        this.platformName = StringUtil.toLowerCase(platformName);
        this.userId = "" + userId;
        this.accessToken = "" + accessToken;
        this.tagName = StringUtil.toLowerCase(tagName);
        this.extraInfo = extraInfo;
        // QQ and QZONE both map to other_qq, and WEIXIN and WEIXIN_CIRCLE both map to
        // other_weixin. Any other media, including null, becomes unknown.
        if (shareMedia == SHARE_MEDIA.QZONE || shareMedia == SHARE_MEDIA.QQ) {
            platform = SharePlatform.other_qq;
        } else if (shareMedia == SHARE_MEDIA.SINA) {
            platform = SharePlatform.other_sina;
        } else if (shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            platform = SharePlatform.other_weixin;
        } else {
            platform = SharePlatform.unknown;
        }
    }

    public User login() throws Exception {
        currentUser = UserManager.getCurrentUser();
        User tmp;
        try {
            tmp = ServerApi.getInstance().loginByOther(this.platformName,
                    this.userId,
                    this.accessToken,
                    this.extraInfo,
                    "UserOtherPlatformLoginTask");
        } catch (Throwable e) {
            StatUtil.record(this.platform.name(), false);
            throw e;
        }
        StatUtil.record(this.platform.name(), tmp != null);
        if (tmp == null)
            throw new Exception("登录失败~");
        // The platform tag and extra info are set before createOrUpdateAccount so they are saved
        // with the account.
        tmp.setPt(this.platform.name());
        tmp.setExtra2(extraInfo);
        createOrUpdateAccount(tmp, this.platformName, accountManager, userDao);
        IMHelper.getInstance().logout2();
        DeviceInfo.logEvent(BaseApplication.getDefaultMessageSender(), tmp.getUserID(), tagName);
        LoginTask.syncVIPInfo(tmp.getUserID());
        return tmp;
    }

    protected void showLoginResult(User user) throws Exception {
        // The base success handling runs first, even when the user is null.
        super.onSuccess(user);
        if (user == null)
            return;
        String pendingMessage = user.getTempNickNameBy() + "登录成功";
        // The transfer message replaces the default only when all of these hold: the previous user
        // was a really-temp user with at least 1 gold, the new user has a different id, reports
        // success "true", and is not a really-temp user. For example, a temp user with 12 gold who
        // logs into another account sees the 12-gold message.
        if (currentUser != null
                && currentUser.getAndroidGoldNum() >= 1
                && currentUser.isReallyTempUser()
                && !user.getUserID().equalsIgnoreCase(currentUser.getUserID())
                && "true".equalsIgnoreCase(user.getIsSuccess())
                && !user.isReallyTempUser()) {
            // The gold count is truncated to an int for the message.
            int gold = (int) currentUser.getAndroidGoldNum();
            pendingMessage = currentUser.getTempNickNameBy() + "的" + gold + "金币已转移至帐户:" + user.getNickName();
        }
        // The message is always non-empty by this point, so every non-null user gets a toast.
        if (StringUtil.isNotEmpty(pendingMessage)) {
            ToastUtil.show(SupperApplication.getInstance(), pendingMessage, Toast.LENGTH_LONG);
        }
    }


}
