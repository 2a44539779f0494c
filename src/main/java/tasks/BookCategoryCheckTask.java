/*
 * Background task that checks every given book ID against the local book store and decides whether
 * all of them have a usable primary category. run calls checkBooks, which both returns the outcome
 * and keeps it in valid for later isValid calls. The first book that is missing, or whose category
 * is empty or "0", fails the whole check.
 */
package tasks;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.List;

import kit.StringUtil;

public class BookCategoryCheckTask extends BaseRoboAsyncTask {

    private List<String> bookIds;

    @Inject
    BookDao bookDao;

    private boolean valid=false;

    @Override
    protected final boolean isOpened() {
        return false;
    }

    @Override
    protected Object run() throws Exception {
        return checkBooks();
    }

    public BookCategoryCheckTask(Context context, String bookId) {
        super(context);
        // The single-ID constructor wraps the ID in a one-element list so that checkBooks handles
        // both constructors the same way.
        this.bookIds=new ArrayList<>(1);
        this.bookIds.add(bookId);
    }

    public BookCategoryCheckTask(Context context, List<String> bookIds) {
        super(context);
        this.bookIds = bookIds;
    }

    protected Boolean checkBooks() throws Exception {
        // A null or empty list counts as invalid rather than trivially valid.
        if(bookIds==null||bookIds.size()==0){
            valid=false;
            return false;
        }
        int bcount= bookIds.size();
        for(int i=0;i<bcount;i++){
            String bid= bookIds.get(i);
            Book m=bookDao.getBook(bid);
            if(m==null){
                valid=false;
                return false;
            }
            String cid=m.getPrimaryCategory();
            if(StringUtil.isEmpty(cid)|| "0".equals(cid.trim())){
                valid=false;
                return false;
            }
        }
        valid = true;
        return true;
    }

    public boolean isValid(){
        return this.valid;
    }

}
