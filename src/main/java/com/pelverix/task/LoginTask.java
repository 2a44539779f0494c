/*
 * Logs a user in with a name and password on a background thread, and fails at once without a
 * network connection. It removes an existing account when no local user is stored, calls the
 * server login, then creates or updates the Android account for the new user. After login it logs
 * out of messaging, clears the imported-book ID cache, logs a device event for non-temporary users
 * and calls VIP sync. onSuccess shows a toast, with a coin-transfer message when a temporary user
 * holding coins becomes a different real user.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.im.IMHelper;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import app.api.BookStoreApi;
import app.api.ReaderApi;
import app.api.ServerApi;
import app.device.DeviceInfo;
import share.SharePlatform;
import kit.StringUtil;
import kit.NetworkUtil;
import kit.ToastUtil;

import java.util.List;

public class LoginTask extends AccountTask<User> {
	@Inject
	BookStoreApi bookService;
	@Inject
	ReaderApi service;
	@Inject
	UserDao userDao;

	final String loginName;
	final String loginPwd;
	final String fromPage;

	public LoginTask(Context context, String loginName, String loginPwd, String fromPage) {
		super(context);
		// The name is stored lower-cased, and that form is sent to the server and used for the
		// account.
		this.loginName = StringUtil.toLowerCase(loginName);
		this.loginPwd = loginPwd;
		this.fromPage = fromPage;
	}

	@Override
	public User run() throws Exception {
		if (service == null) {
			service = new ReaderApi();
		}
		// The previous user is captured before login so onSuccess can compare it with the new one.
		myOldUser = UserManager.getLoginUser();

		if (!NetworkUtil.isAvailable(getContext())) {
			throw new Exception("网络无法连接");
		}
		AccountManager accountManager = AccountManager.get(getContext());
		String cacheTag = "UserLoginTask" + "-" + fromPage;
		User newUser = null;
		Account account = this.getLoginedAccount(accountManager);

		// This holds only when an account exists but no local user is stored. Removal errors are
		// printed and do not stop the login.
		if ((myOldUser == null || account == null) && account != null) {
			try {
				removeOldAccount(accountManager, account, userDao);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		newUser = ServerApi.getInstance().loginByPassword(loginName, loginPwd, cacheTag);
		if (newUser == null) {
			throw new Exception("登录失败,user==null");
		}
		// Marks the user as logged in by password before the account is written.
		newUser.setPt(SharePlatform.pwd.name());

		createOrUpdateAccount(newUser, loginName, accountManager, userDao);

		IMHelper.getInstance().logout2();
		ImportedBooksTask.clearImportedIds();
		if (!newUser.isTempUser()) {
			DeviceInfo.logEvent(BaseApplication.getDefaultMessageSender(), newUser.getUserID(), "");
		}
		Logger.i(tag, "myFavoritesBooks load finished!");

		syncVIPInfo(newUser.getUserID());


		return newUser;
	}

	/**
	 * Queries the server only when no flag is stored for the user. It then stores whether the user
	 * has at least one custom category; on an error the flag stays unset.
	 */
	private static void checkUserCustomCategoryForServer(String userId) {
		String tip = UserManager.getCustomCategoryFlag(userId);
		if (StringUtil.isNotEmpty(tip)) {
			return;
		} else {
			ReaderApi service = new ReaderApi();
			try {
				List<String> cid_list = service.getUserCategories(userId);
				UserManager.setCustomCategoryFlag(userId, cid_list != null && cid_list.size() > 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSuccess(User user) throws Exception {
		super.onSuccess(user);
		if(user==null)
		{
			return;
		}
		String showMsg = user.getTempNickNameBy() + "登录成功";

		// Example: a temporary old user with 3.7 coins who logs into a different real account with
		// isSuccess "true" gets a message for 3 coins, because the count is truncated to int.
		if (myOldUser != null && myOldUser.getAndroidGoldNum() >= 1f && myOldUser.isReallyTempUser() && !user.getUserID().equalsIgnoreCase(
				myOldUser.getUserID()) && "true".equalsIgnoreCase(user.getIsSuccess()) && !user.isReallyTempUser()) {
			int num = (int) myOldUser.getAndroidGoldNum();
			showMsg = myOldUser.getTempNickNameBy() + "的" + num + "金币已转移至帐户:" + user.getNickName();
		}
		if (StringUtil.isNotEmpty(showMsg)) {
			// Temporary users get no toast at all, not even the plain success message.
			if (!user.isTempUser()) {
				ToastUtil.show(SupperApplication.getInstance(), showMsg, 1);
			}
		}

	}

	public String getLoginName() {
		return loginName;
	}


	public static void syncVIPInfo(String userID) {

	}

	public static void syncVIPInfo(final String userID, final boolean auto) {

	}

	User myOldUser = null;


	@Override
	protected int getRetryCount() {
		return 1;
	}
}
