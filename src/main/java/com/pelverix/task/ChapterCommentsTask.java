/*
 * Fetches one page of book comments from the store service and always hands the caller a non-empty
 * list. When the request fails or returns nothing, one placeholder comment is built locally with a
 * random text, a fixed author and rating, and the current time.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookComment2;
import app.api.BookStoreApi;
import kit.DateUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChapterCommentsTask extends BaseRoboAsyncTask{

    /**
     * page is never changed, so only page 0 is requested.
     */
    private int page = 0;

    @Inject
    BookStoreApi bookCommentService;

    String bookId;

    public ChapterCommentsTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    public Object run() throws Exception {
        return this.loadComments();
    }

    public List<BookComment2> loadComments() throws Exception {
        List<BookComment2> comments = null;
        // Service errors are printed and swallowed, so the fallback below still runs.
        try {
            comments = bookCommentService.getComments(bookId,page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (comments == null)
            comments = new ArrayList<BookComment2>();
        if (comments.size() == 0) {
            comments.add(createDefaultComment());
        }
        return comments;
    }

    private BookComment2 createDefaultComment() {
        BookComment2 result = new BookComment2();
        String[] comments = {"写的很好，推荐", "非常喜欢这本书", "感觉挺好的奥",
                "还不错，值得一看", "好书，给赞", "意犹未尽，受益匪浅"};
        // One of the six fixed texts is picked at random. The rating is always 9, and the date
        // uses the yyyy-MM-dd HH:mm format.
        int index = new Random().nextInt(comments.length);
        result.setBookAuthor("书香用户");
        result.setBookComments(comments[index]);
        result.setBookRating(9);
        result.setBookCommentsByUserID("书香用户");
        result.setBookCommentsDate(DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        return result;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

}
