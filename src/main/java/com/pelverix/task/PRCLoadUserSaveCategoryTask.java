/*
 * Fetches the category names saved for the authenticated account's user from ReaderApi, at NORMAL
 * login level, with isOpened returning false.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import app.api.ReaderApi;
import kit.StringUtil;

import java.util.List;

/**
 * 用户保存分类获取
 */
public class PRCLoadUserSaveCategoryTask extends
		AccountAuthenticatedTask {

	@Inject
	ReaderApi userService;

	public PRCLoadUserSaveCategoryTask(Context context) {
		super(context);
	}

	@Override
	protected Object run(Account account) throws Exception {
		return loadSavedCategories(account);
	}

	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.NORMAL;
	}

	protected List<String> loadSavedCategories(Account account) throws Exception {
		String userId = account.name;
		// An empty account name fails the task with an exception, so the run ends by throwing
		// rather than with a null result.
		if (StringUtil.isEmpty(userId)) {
			throw new Exception("userId is null");
		}
		return userService.getUserCategories(userId);
	}


	@Override
	protected boolean isOpened() {
		return false;
	}
}
