/*
 * Calls getBookJs on the injected ReaderApi with the key given at construction. The resulting
 * string is returned from run without any processing.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import app.api.ReaderApi;

public class StringLoadTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi repository;

    private String key;


    public StringLoadTask(Context context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    protected Object run() throws Exception {
        return loadValue();
    }

    protected String loadValue() throws Exception {
        return repository.getBookJs(key);
    }
}
