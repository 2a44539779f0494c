/*
 * Searches IM friends by one user id and returns the API's list; a null or empty id returns null
 * without making a request.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.im.domain.IMUser;
import app.api.ReaderApi;
import kit.StringUtil;

import java.util.List;

/**
 * IM按用户ID查询 异步任务
 */
public class ImUserQueryTask extends BaseRoboAsyncTask<List<IMUser>> {

	@Inject
	ReaderApi api;

	private String userId;

	public ImUserQueryTask(Context context, String userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	protected List<IMUser> run() throws Exception {
		return fetchUser();
	}

	protected List<IMUser> fetchUser() throws Exception {
		if (StringUtil.isEmpty(userId)) {
			return null;
		}
		return  api.searchFriends(userId);
	}
}
