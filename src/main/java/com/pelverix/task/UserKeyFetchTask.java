/*
 * Fetches the member list for the key given at construction from the injected ServerApi. The
 * ChatUserList is returned from run unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ChatUserList;

import app.api.ServerApi;

public class UserKeyFetchTask extends BaseRoboAsyncTask {

    @Inject
    ServerApi repository;


    private String key;


    public UserKeyFetchTask(Context context, String key) {
        super(context);
        this.key = key;
    }

    protected ChatUserList loadData() throws Exception {
        return repository.loadCircleMembers(key);
    }


    @Override
    protected Object run() throws Exception {
        return loadData();
    }
}
