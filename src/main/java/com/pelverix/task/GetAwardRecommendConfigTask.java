/*
 * Loads the award recommendation config list from the injected BookStoreApi when the task runs in
 * the background. run() hands straight to loadRecommendConfig(), so the server result, including
 * null, reaches the caller unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;
import award.AwardRecommendConfig;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import java.util.List;

public class GetAwardRecommendConfigTask extends BaseRoboAsyncTask<List<AwardRecommendConfig>> {

    @Inject
    BookStoreApi configService;

    @Override
    protected List<AwardRecommendConfig> run() throws Exception {
        return loadRecommendConfig();
    }

    public GetAwardRecommendConfigTask(Context context){
        super(context);
    }

    protected List<AwardRecommendConfig> loadRecommendConfig() throws Exception {
        return configService.getAwardRecommendConfig();
    }

}
