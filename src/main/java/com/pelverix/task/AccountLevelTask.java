/*
 * Runs a remote lookup of the friend status for the user ID given at construction, as an
 * account-authenticated task that requires the high login level. The result is returned as an
 * Integer.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import app.api.ReaderApi;

import javax.inject.Inject;

public class AccountLevelTask extends AccountAuthenticatedTask {
	private String userId;
	@Inject
	ReaderApi accountService;

	public AccountLevelTask(Context context,String userId) {
		super(context);
		this.userId = userId;
	}
	
	@Override
	protected Object run(Account account) throws Exception {
		return fetchLevel(account);
	}
	
	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.HIGH;
	}
	
	protected Integer fetchLevel(Account account) throws Exception {
		return accountService.getFriendStatus(userId);
	}
}
