/*
 * Fetches one page of community posts for an id, passing the page number, page size and sort order
 * straight to the API. The result is returned unchanged, and getId lets the caller tell which id a
 * finished task belongs to.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.CommunityPost;
import app.api.ReaderApi;

/**
 * 帖子内容请求 异步任务
 */
public class DataFetchTask extends BaseRoboAsyncTask<CommunityPost> {

	@Inject
	ReaderApi api;

	private int id, page, size;
	private String sort;

	public DataFetchTask(Context context, int id, int page, int size, String sort) {
		super(context);
		this.id = id;
		this.page = page;
		this.size = size;
		this.sort = sort;
	}

	@Override
	protected CommunityPost run() throws Exception {
		return fetchData();
	}

	protected CommunityPost fetchData() throws Exception {
		return api.getCommunityHpPost(id, page, size, sort);
	}

	public int getId() {
		return id;
	}

}
