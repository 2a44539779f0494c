/*
 * Loads one page of reading history for a source. The reader service returns that page's progress
 * records, and their IDs are joined with ":::" into a single book-store request. Each book is
 * paired with its record's percent and last-read date, and books whose IDs repeat when lower-cased
 * are dropped. Imported review data is loaded only for page 1.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.ReadProgress2;
import com.pelverix.model.ReadProgress3;
import app.api.BookStoreApi;
import app.api.ReaderApi;
import kit.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadingHistoryTask extends AccountAuthenticatedTask<List<ReadProgress3>> {

	@Inject
	ReaderApi cloudService;

	@Inject
	BookStoreApi bookService;

	@Inject
	BookDao bookReviewDao;

	String sourceId;
	private int page;

	private Map<String, String> importedBookReviews;

	public ReadingHistoryTask(Context context,int page,String sourceId) {
		super(context);
		this.page=page;
		this.sourceId=sourceId;
	}

	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.NORMAL;
	}

	@Override
	protected List<ReadProgress3> run(Account account) throws Exception {
		return this.loadPage(account);
	}

	protected List<ReadProgress3> loadPage(Account account) throws Exception
	{
		// Paging is done by the server, and the page number is sent as a string.
		List<ReadProgress2> readRecords = cloudService.getProgressBooksByCategory(account.name, this.getLoginPwd(),sourceId,""+page);

		if(readRecords==null||readRecords.size()==0)
		{
			return null;
		}

		if(page==1)
		{
			importedBookReviews = bookReviewDao.queryForImportedToBookReview();
		}

		Map<String,Float> bookPercents=new HashMap<String, Float>();
		Map<String, String> lastReadDates=new HashMap<String, String>();

		StringBuilder bookIds = new StringBuilder();

		for(int i=0;i<readRecords.size();i++)
		{
			ReadProgress2 recode = readRecords.get(i);
			String bookId=recode.getBookid();
			bookPercents.put(bookId,recode.getTotalPercent());
			lastReadDates.put(bookId,recode.getLastReadDate());
			bookIds.append(bookId);
			// The separator goes only between IDs, so three records give "a:::b:::c".
			if (i != readRecords.size()-1)
			{
				bookIds.append(":::");
			}
		}
		List<ReadProgress3> rs = new ArrayList<ReadProgress3>();

		List<Book> books = bookService.getBooksByIds(bookIds.toString());
		Map<String, String> bookIdDistinctMap = new HashMap<String, String>();

		// The duplicate check ignores case and keeps the first book; the percent and date lookups
		// use the exact ID.
		for (Book book : books)
		{
			String bookID = StringUtil.toLowerCase(book.getBookID());
			if (bookIdDistinctMap.containsKey(bookID))
			{
				continue;
			}
			ReadProgress3 p=new ReadProgress3();
			p.setBook(book);
			String bookId=book.getBookID();
			p.setTotalPercent(bookPercents.get(bookId));
			p.setLastReadTime(lastReadDates.get(bookId));
			rs.add(p);
			bookIdDistinctMap.put(bookID,"");
		}
		return rs;
	}

	public int getPage() {
		return page;
	}

	public Map<String, String> getImportedBookReviews() {
		return importedBookReviews;
	}
}
