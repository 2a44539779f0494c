/*
 * Fetches the welfare group list from ServerApi, applies the shared filtering from
 * LoadAllWelfareDataTask, and returns that same list object.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.WelfareResponse;
import com.pelverix.util.UserManager;
import app.api.ServerApi;

import java.util.List;

public class LoadWelfareDataTaskNew extends BaseRoboAsyncTask<List<WelfareResponse.WelfareGroup>> {

    @Inject
    ServerApi configService;

    public LoadWelfareDataTaskNew(Context context) {
        super(context);
    }

    @Override
    protected List<WelfareResponse.WelfareGroup> run() throws Exception {
        return loadWelfareDataNew();
    }

    protected List<WelfareResponse.WelfareGroup> loadWelfareDataNew() throws Exception {
        List<WelfareResponse.WelfareGroup> welfareGroups= this.configService.loadWelfareNew();
        LoadAllWelfareDataTask.filterWelfares(welfareGroups);
        // Hidden welfares are removed only while the user sync is not done. Once UserManager
        // reports the sync as done, they stay in the list.
        if(!UserManager.isSyncDone()){
            LoadAllWelfareDataTask.removeHiddenWelfares(welfareGroups);
        }
        return welfareGroups;
    }

}
