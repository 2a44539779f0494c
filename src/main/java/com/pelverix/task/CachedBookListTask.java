/*
 * Fetches one page of books for a category from the store API. When refresh is set, it first
 * deletes the cache files whose names start with "book_list_" plus the category, compared
 * case-insensitively. page, category and refresh have no setters here, and the protected
 * constructor passes a null context.
 */
package com.pelverix.task;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;
import kit.StringUtil;
import app.api.BookStoreApi;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class CachedBookListTask  extends BaseRoboAsyncTask{

    public enum ListType{

        _recommended,

        _free,

        _new,

        _comments,

        _realfree,

        _serial,

        _paid,
    }

    @Inject
    BookStoreApi service;

    int page;

    String category;

    /** 是否从服务器拉取 **/
    private boolean refresh;

    @Override
    public Object run() throws Exception {
        return loadBookList();
    }

    public List<Book> loadBookList() throws Exception{
        if(refresh){
            // Remove the cached list files of this category
            File[] list = new File(PathUtil.getCacheDir()).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // This is a prefix match, so a category that is a prefix of another category
                    // also removes that other category's files.
                    return StringUtil.toLowerCase(filename).startsWith(StringUtil.toLowerCase("book_list_"+category));
                }
            });
            if(null!=list&&list.length>0){
                for(File f:list){
                    try {
                        // Each file is renamed to its path plus "x" and then deleted, or deleted
                        // in place if the rename fails. Errors are logged per file, so the
                        // remaining files are still processed.
                        File nf = new File(f.getAbsolutePath()+"x");
                        if(f.renameTo(nf)){
                            nf.delete();
                        }else{
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The server request runs whether or not every cache file was removed.
        return service.getBooksByType(category,page);
    }

    protected CachedBookListTask() {
        super(null);
    }


}
