/*
 * Looks up IM users by a list of ids. The ids are split into batches with
 * BookImportUtil.partition, each batch is requested in turn, and the results are joined in batch
 * order.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.im.domain.IMUser;
import com.pelverix.util.BookImportUtil;
import app.api.ReaderApi;

import java.util.ArrayList;
import java.util.List;

/**
 * IM按用户ID查询 异步任务
 */
public class ImUserListTask extends BaseRoboAsyncTask<List<IMUser>> {

	@Inject
	ReaderApi api;

	List<String> userIds;

	public ImUserListTask(Context context,List<String> userIds) {
		super(context);
		this.userIds=userIds;
	}

	@Override
	protected List<IMUser> run() throws Exception {
		return fetchUsers();
	}

	protected List<IMUser> fetchUsers() throws Exception {
		// Null or empty ids give null rather than an empty list.
		if(userIds==null||userIds.size()==0){
			return null;
		}
		List<IMUser> data=new ArrayList<>();
		List<List<String> > idsList= BookImportUtil.partition(userIds);
		int idsSize=idsList.size();
		for(int idx=0;idx<idsSize;idx++){
			List<IMUser> getUserData=api.getFriendsByIds(idsList.get(idx));
			data.addAll(getUserData);
		}
		return data;
	}

}
