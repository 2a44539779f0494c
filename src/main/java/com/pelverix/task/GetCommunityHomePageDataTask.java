/*
 * Fetches the community square home-page top data through the injected ReaderApi.
 * loadHomePageData() returns the server object without checks, so a null result or an exception
 * passes straight back to the base task.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.CommunityTop;

/**
 * <p><b>描述: <b>获取社区广场首页数据 </p>
 */
public class GetCommunityHomePageDataTask extends BaseRoboAsyncTask<CommunityTop>{

    @Inject
    ReaderApi homePageService;

    public GetCommunityHomePageDataTask(Context context){
        super(context);
    }

    @Override
    protected CommunityTop run() throws Exception {
        return loadHomePageData();
    }

    protected CommunityTop loadHomePageData() throws Exception {
        return homePageService.getCommunityHpTop();
    }

}
