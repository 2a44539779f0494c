/*
 * Fetches the book-stack categories straight from CommentService with no caching. It also records
 * a normalized category mode that the caller can read through getCategoryMode once the load has
 * run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookStackCategory;
import com.pelverix.util.UserManager;

import java.util.List;

import app.api.CommentService;

public class BookLibraryCategoryNewTask extends BaseRoboAsyncTask {
    @Inject
    CommentService categoryService;

    @Override
    protected Object run() throws Exception {
        return this.loadCategories();
    }

    private int versionCode, categoryMode;
    
    public BookLibraryCategoryNewTask(Context context) {
        super(context);
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
    }

    protected List<BookStackCategory> loadCategories() throws Exception {
        
        categoryMode=UserManager.getCategoryMode();
        
        // Non-positive modes and mode 3 both map to 2, so after a load getCategoryMode never
        // returns those values. For example, 3 becomes 2 while 1 stays 1. Before loadCategories
        // runs, the field is still 0.
        if(categoryMode<=0||categoryMode==3){
            categoryMode=2;
        }
        return  categoryService.getBookStackCategories();
    }

    public int getCategoryMode() {
        return categoryMode;
    }
    
    
    
}
