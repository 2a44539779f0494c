/*
 * Loads a page of books in a series. It requests list type "myseries" when the logged-in user
 * created the series, and "series" otherwise.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Book;
import com.pelverix.model.SeriesInfo;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import app.api.BookStoreApi;
import kit.StringUtil;

import java.util.List;

public class SeriesBookTask extends BaseRoboAsyncTask{

    @Inject
    BookStoreApi service;

    private String seriesId;
    private SeriesInfo series;

    private int page;

    @Override
    public Object run() throws Exception {
        return loadSeriesBooks();
    }

    public SeriesBookTask(Context context,SeriesInfo series,int page) {
        super(context);
        this.series=series;
        // seriesId is read here, so the series passed in must be non-null.
        this.seriesId=series.getSeriesID();
        this.page=page;
    }


    public List<Book> loadSeriesBooks() throws Exception{
        boolean myseries = false;
        String listtype = "series";
        // The logged-in user's own series use a different list type
        if(null!=series){
            User user = UserManager.getLoginUser();
            if(null!=user){
                // Both ids go through StringUtil.replaceTrim_R_N before a case-insensitive
                // comparison. With no logged-in user, the list type stays "series".
                String userId = StringUtil.replaceTrim_R_N(series.getCreateUserID());
                String otherId = StringUtil.replaceTrim_R_N(user.getUserID());
                myseries=otherId.equalsIgnoreCase(userId);
            }
        }
        if (myseries){
            listtype = "myseries";
        }
        return service.getBooksBySeries(seriesId,page,listtype);
    }
}
