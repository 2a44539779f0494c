/*
 * Requests the share copywriting list for a type and returns only its first entry.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Copywriting;
import com.pelverix.model.CopywritingList;
import com.pelverix.util.CollectionUtils;
import app.api.ReaderApi;

/**
 * 分享语请求 异步任务
 */
public class CopywritingTask extends BaseRoboAsyncTask<Copywriting> {

	@Inject
	ReaderApi api;

	int type;

	public CopywritingTask(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	protected Copywriting run() throws Exception {
		return fetchCopywriting();
	}

	protected Copywriting fetchCopywriting() throws Exception {
		CopywritingList data = api.getShareCopywriting(type);
		// Null data or an empty list yields null, so callers must handle a missing result.
		if (data != null && CollectionUtils.isNotEmpty(data.copywriting)) {
			return data.copywriting.get(0);
		}
		return null;
	}

}
