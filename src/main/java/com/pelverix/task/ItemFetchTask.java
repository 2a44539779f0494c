/*
 * Fetches one page of an owner's works for a type through the API and returns it unchanged;
 * getPageNo lets the caller tell which page a finished task loaded.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.AuthorBooks;
import app.api.ReaderApi;

/**
 * 作品列表 异步任务
 */
public class ItemFetchTask extends BaseRoboAsyncTask<AuthorBooks> {

	@Inject
	ReaderApi api;

	private int pageNo;

	private String ownerId, type;

	public ItemFetchTask(Context context, String ownerId, int pageNo, String type) {
		super(context);
		this.ownerId = ownerId;
		this.pageNo = pageNo;
		this.type = type;
	}

	@Override
	protected AuthorBooks run() throws Exception {
		return fetchItem();
	}

	protected AuthorBooks fetchItem() throws Exception {
		return api.getBookAuthorInfo(ownerId, pageNo, type);
	}

	public int getPageNo() {
		return this.pageNo;
	}
}
