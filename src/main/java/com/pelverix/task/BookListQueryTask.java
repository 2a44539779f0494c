/*
 * Loads one page of series listings from the injected CardService for a SpecialBookListType,
 * either as a plain page or filtered by a query string. setQuery and setUseQuery must be called
 * before the task runs for the query path to apply. By default the plain listing is fetched.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.SeriesListResult;

import app.api.CardService;
import constant.SpecialBookListType;

public class BookListQueryTask extends BaseRoboAsyncTask{

    @Inject
    CardService repository;

    private final int page;

    private final SpecialBookListType filter;

    private boolean useQuery=false;

    private String query;

    public BookListQueryTask(Context context, int page, SpecialBookListType filter) {
        super(context);
        this.filter = filter;
        this.page = page;
    }

    protected SeriesListResult loadPage() throws Exception {
        // If useQuery is set but setQuery was never called, the null query is passed through as
        // is.
        return useQuery?repository.getSeriesListByQuery(query,filter,page):repository.getSeriesList(page,filter);
    }

    @Override
    protected Object run() throws Exception {
        return loadPage();
    }

    public int getPage() {
        return page;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setUseQuery(boolean useQuery) {
        this.useQuery = useQuery;
    }
}
