/*
 * Returns the local page-position records for a book. When syncRemote is set and a signed-in user
 * who is not a temp user exists, the cloud note progress is first converted and merged into the
 * local database. Records whose rid is already stored locally are updated; the rest are passed to
 * saveOrUpdate. Any failure during the merge is printed and skipped, so the local list is still
 * returned.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.NoteProgress;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.util.List;
import java.util.Map;

/**
 * 敲定本地阅读记录，如flag=true,则把远程记录同步到本地
 */
public class SyncReadingRecordsTask extends BaseRoboAsyncTask
{
    
    @Inject
    PageInfoPositionRecordDao recordDao;

    @Inject
    ReaderApi userService;
    
    private boolean syncRemote = false;
    
    String bookId = null;

    public SyncReadingRecordsTask(Context context, String bookId, boolean syncRemote)
    {
        super(context);
        this.bookId = bookId;
        this.syncRemote = syncRemote;
    }
    
    @Override
    public Object run() throws Exception
    {
        return syncRecords();
    }
    
    public List<PagePositionRecord> syncRecords() throws Exception
    {
        if (syncRemote)
        {
			try{
				User user=UserManager.getCurrentUser();
				// Temp users and a missing user skip the remote step entirely.
				if(user!=null&&!user.isTempUser()){
					String userId=user.getUserID();
					List<NoteProgress> cloudRecords=userService.getNoteProgressByBook(userId, this.bookId);
					// The local rids are read once before the loop, so records added during the
					// loop are not in this map.
					Map<String,String> localRecordIds=recordDao.getAllRid();
					List<PagePositionRecord> records=PageInfoPositionTask.convertRecords(cloudRecords);
					if(records!=null&&records.size()>0){
						for (PagePositionRecord record : records)
						{
							// A null map sends every record to saveOrUpdate.
							if(localRecordIds!=null&&localRecordIds.containsKey(record.getRid())){
								recordDao.update(record);
							}
							else{
								recordDao.saveOrUpdate(record);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// A failure partway leaves the records merged before it in place.
				e.printStackTrace();
			}
        }
        // This read always runs after any merge, so the returned list includes the records merged
        // just before.
        return recordDao.getPageInfoPositionRecordListByBookId(this.bookId);
    }
    
}
