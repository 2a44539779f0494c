/*
 * Returns a book's free count. It answers from the local BookExtraDao record first and otherwise
 * asks BookStoreApi.getFailureCode, caching positive remote results; run delegates to
 * fetchFreeCount, and both collaborators are injected.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookExtraDao;
import com.pelverix.model.BookExtraInfo;

import app.api.BookStoreApi;

public class FreeCountTask extends BaseRoboAsyncTask {

    @Inject
    BookStoreApi bookService;
    @Inject
    BookExtraDao bookExtraDao;
    
    final String bookId;

    @Override
    public Object run() throws Exception {
        return fetchFreeCount();
    }

    public FreeCountTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }
    
    public Integer fetchFreeCount() throws Exception{
    	int freeCount=0;
    	try {
			BookExtraInfo bookExtraInfo = bookExtraDao.getBookExtraInfo(this.bookId);
			// A stored record is returned as it is, even when its count is zero.
			if (bookExtraInfo != null) {
				return bookExtraInfo.getFreeCount();
			}
			// 远程获取
			freeCount = bookService.getFailureCode(bookId);
			// Only positive counts are cached, so a remote zero is requested again on each call.
			if (freeCount > 0) {
				// 数据库缓存
				bookExtraInfo = new BookExtraInfo();
				bookExtraInfo.setBookId(bookId);
				bookExtraInfo.setFreeCount(freeCount);
				bookExtraDao.saveOrUpdate(bookExtraInfo);
			}
		} catch (Exception e) {
			// Errors are printed and swallowed; the result is 0 or the remote value fetched before
			// the failure.
			e.printStackTrace();
		}
    	return freeCount;
    }

}
