/*
 * Builds the user's cloud shelf for one category. It fetches every progress record, then requests
 * the matching books from the store in batches of at most 50 IDs joined by ":::". Each book is
 * paired with the percent and last-read date from its record. Imported review data is loaded only
 * while the activity's static book cache is empty. Nothing is cached between runs, and no
 * duplicate books are filtered out.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.UserCloudBookShelfActivity;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.ReadProgress2;
import com.pelverix.model.ReadProgress3;
import app.api.BookStoreApi;
import app.api.ReaderApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudBookShelfTask extends AccountAuthenticatedTask<List<ReadProgress3>> {

	@Inject
	ReaderApi cloudService;
	
	@Inject
	BookStoreApi bookService;
	
	@Inject
	BookDao bookReviewDao;
	
	private Map<String, String> importedBookReviews;
	
	String category;
	
	public CloudBookShelfTask(Context context,String category) {
		super(context);
		this.category=category;
	}

	@Override
	public LoginLevel getCheckLoginLevel() {
		return LoginLevel.NORMAL;
	}

	@Override
	protected List<ReadProgress3> run(Account account) throws Exception {
		return this.loadBookShelf(account);
	}

	protected List<ReadProgress3> loadBookShelf(Account account) throws Exception
	{
		List<ReadProgress2> readRecords = cloudService.searchProgressBooks(account.name, category);

		if (readRecords == null||readRecords.size()==0)
		{
			return null;
		}

		// 缓存列表为空时才查询已导入的书评
		if (UserCloudBookShelfActivity.cachedBooks==null||
				UserCloudBookShelfActivity.cachedBooks.size()==0)
		{
			importedBookReviews = bookReviewDao.queryForImportedToBookReview();
		}

		Map<String,Float> bookPercents = new HashMap<String, Float>();
		Map<String, String> lastReadDates=new HashMap<String, String>();
		int maxRequest = 50;
		// This is ceiling division: 120 records give 2 full batches plus one batch for the
		// remaining 20, so 3 requests.
		int count = readRecords.size() / maxRequest;

		if (readRecords.size() %maxRequest > 0)
		{
			count ++;
		}
		List<ReadProgress3> rs = new ArrayList<ReadProgress3>();

		int startIndex = 0;
		for (int j = 0; j < count; j++)
		{
			// The last batch is cut at the list size. With 120 records the third batch covers
			// indices 100 to 119.
			int endIndex = Math.min(startIndex + maxRequest, readRecords.size());

			StringBuilder bookIds = new StringBuilder();
			for (int i = startIndex; i < endIndex; i++)
			{
				ReadProgress2 recode = readRecords.get(i);
				String bookId=recode.getBookid();
				bookPercents.put(bookId,recode.getTotalPercent());
				lastReadDates.put(bookId,recode.getLastReadDate());
				bookIds.append(recode.getBookid());
				// The separator goes only between IDs inside one batch, so no request string ends
				// with ":::".
				if (i != endIndex - 1)
				{
					bookIds.append(":::");
				}
			}
			List<Book> books = bookService.getBooksByIds(bookIds.toString());
			// Percent and date lookups use the book ID exactly as the store returns it.
			for (Book book : books)
			{
				ReadProgress3 p=new ReadProgress3();
				String bookId=book.getBookID();
				p.setTotalPercent(bookPercents.get(bookId));
				p.setLastReadTime(lastReadDates.get(bookId));
				p.setBook(book);
				rs.add(p);
			}

			startIndex = endIndex;
		}
		return rs;
	}
	
	public Map<String, String> getImportedBookReviews() {
		return importedBookReviews;
	}
}
