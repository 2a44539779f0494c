/*
 * Returns the note and position records of one book for the logged-in user. Local books (bookFrom
 * "0"), and requests without fromServer, read only the local table. Otherwise notes are fetched
 * from the reader service, converted, and inserted or updated locally by rid before the local
 * table is read back. convertRecords parses each note's underscore-separated position into six
 * integers and skips notes whose position is missing or too short.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.PageInfoPositionRecordDao.BookSummary;
import com.pelverix.model.NoteProgress;
import com.pelverix.model.PagePositionRecord;
import app.api.ReaderApi;
import kit.DateUtil2;
import kit.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageInfoPositionTask extends AccountAuthenticatedTask<List<PagePositionRecord>> {

	@Inject
	PageInfoPositionRecordDao pageInfoDao;

	@Inject
	ReaderApi cloudService;

	public PageInfoPositionTask(Context context,BookSummary bookQuery,boolean fromServer) {
		super(context);
		this.bookQuery=bookQuery;
		this.fromServer=fromServer;
	}

	private BookSummary bookQuery;
	private boolean fromServer;

	@Override
	public boolean isSingleTask() {
		return true;
	}

	@Override
	protected List<PagePositionRecord> run(Account account) throws Exception {
		return loadRecords(account);
	}

	protected List<PagePositionRecord> loadRecords(Account account) throws Exception
	{
		String userId=account.name;
		// An empty account name or a missing book summary returns null before any database or
		// network access.
		if(StringUtil.isEmpty(userId))return null;
		if(bookQuery==null)
		{
			return null;
		}

		if(bookQuery.getBookFrom().equals("0"))
		{
			return pageInfoDao.getPageInfoPositionRecordListByBookId(bookQuery.getBookId());
		}
		else//服务端书籍,查询服务端
		{
			if(!fromServer)
			{
				return pageInfoDao.getPageInfoPositionRecordListByBookId(bookQuery.getBookId());
			}
			List<NoteProgress> noteProgressList=this.cloudService.getNoteProgressByBook(userId,bookQuery.getBookId());
			// An empty server result returns null without reading the local records, even if some
			// exist.
			if(noteProgressList==null||noteProgressList.size()==0)
			{
				return null;
			}
			List<PagePositionRecord> records=convertRecords(noteProgressList);
			// The set of known rids decides the path: new records go through saveOrUpdate,
			// existing ones through update.
			Map<String,String> ridMap=pageInfoDao.getAllRid();
			for(PagePositionRecord record:records)
			{
				if(!ridMap.containsKey(record.getRid()))
				{
					this.pageInfoDao.saveOrUpdate(record);
				}
				else
				{
					this.pageInfoDao.update(record);
				}
			}
			// The local table is read back, so the result includes records saved before this run
			// as well as the ones just stored.
			return pageInfoDao.getPageInfoPositionRecordListByBookId(bookQuery.getBookId());
		}

	}


	public static List<PagePositionRecord> convertRecords(List<NoteProgress> noteProgressList) throws Exception {
		if(noteProgressList==null||noteProgressList.size()==0)
		{
			return null;
		}
		List<PagePositionRecord> records=new ArrayList<PagePositionRecord>();
		for(NoteProgress noteProgress:noteProgressList)
		{
			String rawPosition=noteProgress.getRawPosition();

			// Positions without "_" or with fewer than six parts are skipped. Example:
			// "12_0_12_30_10_0" gives start showable 12 at index 0, end showable 12 at index 30,
			// and page start 10 at index 0. Parts beyond the sixth are ignored.
			if(StringUtil.isEmpty(rawPosition)||!rawPosition.contains("_"))
			{
				continue;
			}

			String[] rawPositionArr=rawPosition.split("_");
			if(rawPositionArr.length<6)
			{
				continue;
			}

			PagePositionRecord pagePositionRecord=new PagePositionRecord();
			pagePositionRecord.setRid(noteProgress.getRawID());
			pagePositionRecord.setChapterIndex(noteProgress.getChapterIndex());
			pagePositionRecord.setBookId(noteProgress.getBookID());
			// A non-numeric raw type or position part throws NumberFormatException, which aborts
			// the whole conversion. Unlike the last-update date below, the create date is not
			// wrapped in a try.
			pagePositionRecord.setActionType(Integer.parseInt(noteProgress.getRawType()));
			pagePositionRecord.setRemarksText(noteProgress.getRemark());
			pagePositionRecord.setCreateTime(DateUtil2.getMillonsByDateStr(noteProgress.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));

			pagePositionRecord.setStartShowableIndex(Integer.parseInt(rawPositionArr[0]));
			pagePositionRecord.setStartIndexOfShowable(Integer.parseInt(rawPositionArr[1]));
			pagePositionRecord.setEndShowableIndex(Integer.parseInt(rawPositionArr[2]));
			pagePositionRecord.setEndIndexOfShowable(Integer.parseInt(rawPositionArr[3]));
			pagePositionRecord.setPageStartShowableIndex(Integer.parseInt(rawPositionArr[4]));
			pagePositionRecord.setPageStartIndexOfShowable(Integer.parseInt(rawPositionArr[5]));

			pagePositionRecord.setBookTitle(noteProgress.getBookName());
			pagePositionRecord.setChapterTitle(noteProgress.getChapterName());
			pagePositionRecord.setOriginalText(noteProgress.getOrigText());

			// Converted records are marked as server books with "1".
			pagePositionRecord.setBookFrom("1");
			long lastMs=0;
			// An unparsable last-update date leaves 0 for both the sync time and the modify time.
			try {
				lastMs=DateUtil2.getMillonsByDateStr(noteProgress.getLastupdateDate(),"yyyy-MM-dd HH:mm:ss");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			pagePositionRecord.setLastSyncTime(lastMs);
			pagePositionRecord.setLastModifyTime(lastMs);
			records.add(pagePositionRecord);
		}
		return records;
	}

	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.HIGH;
	}
}
