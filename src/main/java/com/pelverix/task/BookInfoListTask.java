/*
 * Fetches one page of coin balance records for a logged-in account. The result goes to overridable
 * hooks, onNoData, onInfos and onEnd, which do nothing here.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.BalanceRecord;
import com.pelverix.model.BalanceRecordPage;
import com.pelverix.util.CollectionUtils;
import app.api.ReaderApi;

import java.util.List;

/**
 * 书币明细列表 异步任务
 */
public class BookInfoListTask extends AccountAuthenticatedTask<BalanceRecordPage> {

	@Inject
	ReaderApi bookService;

	private int pageNo;

	public BookInfoListTask(Context context, int pageNo) {
		super(context);
		this.pageNo = pageNo;
	}

	@Override
	protected BalanceRecordPage run(Account account) throws Exception {
		return fetchInfos(account);
	}

	protected BalanceRecordPage fetchInfos(Account account) throws Exception {
		// The page size is fixed at 20 records.
		return bookService.getBalancePost(pageNo, 20);
	}

	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.NORMAL;
	}

	@Override
	protected void onSuccess(BalanceRecordPage data) throws Exception {
		handleResult(data);
	}

	protected void handleResult(BalanceRecordPage data) throws Exception {
		// The base success handling runs first, before any hook is called.
		super.onSuccess(data);
		if (data == null) {
			onNoData();
		} else {
			List<BalanceRecord> infos = data.infos;
			// An empty first page counts as no data. An empty later page still reaches onInfos,
			// and onEnd fires whenever the server marks the page as the last one.
			if (!CollectionUtils.isNotEmpty(infos) && pageNo == 1) {
				onNoData();
				return;
			}
			onInfos(infos);
			if (data.isEnd) {
				onEnd();
			}
		}
	}

	protected void onNoData() {
	}

	protected void onInfos(List<BalanceRecord> infos) {
	}

	protected void onEnd() {

	}
}
