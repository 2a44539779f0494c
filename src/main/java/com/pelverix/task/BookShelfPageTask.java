/*
 * Loads one page of the signed-in user's reading-progress shelf. It fetches the full progress list
 * from the reader service and keeps it in a static cache that every instance shares. It then takes
 * the 25 records for the requested page and asks the book store for those books in a single
 * request. Each returned book is paired with the percent and last-read date captured while
 * slicing, and books whose IDs repeat when lower-cased are dropped. clearReadRecords empties the
 * shared cache so the next run fetches the list again.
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

public class BookShelfPageTask extends AccountAuthenticatedTask<List<ReadProgress3>> {

	@Inject
	ReaderApi cloudService;

	@Inject
	BookStoreApi bookService;

	@Inject
	BookDao bookReviewDao;

	private boolean refresh;

	private Map<String, String> importedBookReviews;

	private int totalCount=0;

	private Map<String,Float> bookPercents=new HashMap<String, Float>();

	private Map<String, String> lastReadDates=new HashMap<String, String>();

	/**
	 * After this, the next loadPage fetches from the server even when refresh is false.
	 */
	public static void clearReadRecords()
	{
		if(readRecords!=null&&readRecords.size()!=0)
		{
			readRecords.clear();

		}

	}

	private int page;

	public BookShelfPageTask(Context context,int page,boolean refresh) {
		super(context);
		this.page=page;
		this.refresh=refresh;
	}

	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.NORMAL;
	}

	@Override
	protected List<ReadProgress3> run(Account account) throws Exception {
		return this.loadPage(account);
	}

	/**
	 * The list is shared by all instances, so later pages reuse what page 1 fetched. It is
	 * refetched only when it is null or empty, or when refresh is set.
	 */
	static List<ReadProgress2> readRecords=null;

	protected List<ReadProgress3> loadPage(Account account) throws Exception
	{


		if(readRecords==null||readRecords.size()==0||refresh)
		{
			readRecords=cloudService.getProgressBooksByUserId(account.name,this.getLoginPwd());
		}
		if(readRecords==null||readRecords.size()==0)
		{
			return null;
		}

		// Imported reviews are looked up only for the first page; on other pages
		// getImportedBookReviews returns null.
		if(page==1)
		{
			importedBookReviews = bookReviewDao.queryForImportedToBookReview();
		}

		totalCount=readRecords.size();

		String bookIds=this.buildBookIdsPage();

		if(StringUtil.isEmpty(bookIds))
		{
			return null;
		}
		List<ReadProgress3> rs = new ArrayList<ReadProgress3>();

		List<Book> books = bookService.getBooksByIds(bookIds);
		Map<String, String> bookIdDistinctMap = new HashMap<String, String>();

		// Books whose IDs differ only in case count as one, and the first one wins. The percent
		// and date lookups still use the ID exactly as the store returned it.
		for (Book book : books)
		{
			String bookID = StringUtil.toLowerCase(book.getBookID());
			if (bookIdDistinctMap.containsKey(bookID))
			{
				continue;
			}
			ReadProgress3 p = new ReadProgress3();
			p.setBook(book);
			String bookId=book.getBookID();
			p.setTotalPercent(bookPercents.get(bookId));
			p.setLastReadTime(lastReadDates.get(bookId));
			rs.add(p);
			bookIdDistinctMap.put(bookID, "");
		}

		return rs;
	}

	//每页读取多少本书
	private final static int pageSize= 25;


	private String buildBookIdsPage()
	{
		// Example: page 3 gives start 50 and end 75, and end is clipped to the list size. With 60
		// records that covers indices 50 to 59. A page past the end yields an empty string, and
		// loadPage returns null.
		int end=pageSize*page;

		end=readRecords.size()>end?end:readRecords.size();
		int start=pageSize*(page-1);

		StringBuilder bookIds = new StringBuilder();
		for(int i=start;i<end;i++)
		{
			ReadProgress2 readProgress2=readRecords.get(i);
			String bookId=readProgress2.getBookid();
			bookPercents.put(bookId,readProgress2.getTotalPercent());
			lastReadDates.put(bookId,readProgress2.getLastReadDate());
			bookIds.append(bookId);
			// The separator is left out only after the list's last record. A page that stops
			// before the end of the list therefore ends with ":::".
			if (i != readRecords.size()-1)
			{
				bookIds.append(":::");
			}
		}
		return bookIds.toString();
	}

	public Map<String, String> getImportedBookReviews()
	{
		return importedBookReviews;
	}

	public int getPage() {
		return page;
	}
}
