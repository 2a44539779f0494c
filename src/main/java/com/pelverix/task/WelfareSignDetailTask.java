/*
 * Loads the sign-in welfare details for the given date from ServerApi and logs them before
 * returning.
 */
package com.pelverix.task;

import com.core.sdk.core.Logger;
import com.pelverix.model.SignDetails;

import app.api.ServerApi;
import handler.AppHandler;

public class WelfareSignDetailTask extends AppHandler<SignDetails> {

    String signDate;

    public WelfareSignDetailTask(String signDate) {
        super();
        this.signDate = signDate;
    }

    @Override
    protected SignDetails doInBackground() throws Exception {
        return loadSignDetail();
    }

    protected SignDetails loadSignDetail() throws Exception {
        SignDetails itemList = ServerApi.getInstance().getSignWelfareDetails(signDate);
        // toString() is called on the result, so a null response makes the task throw here.
        Logger.i("WelfareSignDetaisTask", itemList.toString());
        return itemList;
    }

}
