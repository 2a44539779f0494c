/*
 * Fetches the recommended books for a given time and drops any whose id is already in the local
 * book-id map. The time is stamped onto the books that remain, and the map is kept for callers
 * through getBookIdMap.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookRecommend;
import com.pelverix.model.RecBooks;
import app.api.ReaderApi;
import com.pelverix.db.BookDao;
import kit.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐书籍列表 过滤异步任务
 */
public class BookListFilterTask extends BaseRoboAsyncTask<RecBooks> {

	@Inject
	ReaderApi api;

	@Inject
	BookDao bookDao;

	private String time;

	private Map<String, String> bookIdMap;

	public BookListFilterTask(Context context,  String time) {
		super(context);
		this.time = time;
	}

	@Override
	protected RecBooks run() throws Exception {
		return loadBook();
	}

	protected RecBooks loadBook() throws Exception {
		try{
			// If reading the map fails, it stays null and the unfiltered recommendation list is
			// returned.
			bookIdMap = bookDao.getAllBookIdMap();
		}catch (Exception e){
			e.printStackTrace();
		}
		RecBooks RecBooks = api.getRecBooksByDate(time);
		if (bookIdMap == null) {
			return RecBooks;
		}
		List<BookRecommend> books = RecBooks.getBooks();
		if (books == null || books.size() <= 0) {
			return RecBooks;
		}

		List<BookRecommend> newBooks = new ArrayList<BookRecommend>();

		for (BookRecommend book : books) {
			if (bookIdMap.containsKey(book.getBookId())) {
				continue;
			}
			// Books keep their own time value when the requested time is null or empty.
			if (StringUtil.isNotEmpty(time)) {
				book.setTime(time);
			}
			newBooks.add(book);
		}

		RecBooks.setBooks(newBooks);

		return RecBooks;
	}

	public Map<String, String> getBookIdMap() {
		return bookIdMap;
	}

	public String getTime() {
		return time;
	}

}
