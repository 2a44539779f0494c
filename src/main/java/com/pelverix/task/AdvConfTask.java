/*
 * Fetches the ad configuration for one ad position from ServerApi and stamps that position id onto
 * the returned request. A failed fetch is printed and yields null instead of throwing. A LandInfo
 * can be attached through the chaining setter and read back later; the fetch itself never touches
 * it.
 */
package com.pelverix.task;

import com.pelverix.model.LandInfo;

import analytics.AdPositionRequest;
import app.api.ServerApi;
import handler.AppHandler;

public class AdvConfTask extends AppHandler<AdPositionRequest> {
    private final String advPos;
    private LandInfo landModel;

    public AdvConfTask(String advPos) {
        super();
        this.advPos = advPos;
    }

    public String getAdvPos() {
        return advPos;
    }

    @Override
    protected AdPositionRequest doInBackground() throws Exception {
        // Starts as null so that a thrown fetch returns null.
        AdPositionRequest req = null;
        try {
            req = AdvConfTask.getTempZhiKeAdvConf(advPos);
            if (req != null)
                req.setAdvPos(advPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req;
    }

    private static AdPositionRequest getTempZhiKeAdvConf(String advPosID) throws Exception {
        return ServerApi.getInstance().getZhiKeAdvConf(advPosID);
    }

    public LandInfo getLandModel() {
        return landModel;
    }

    public AdvConfTask setLandModel(LandInfo landModel) {
        this.landModel = landModel;
        return this;
    }
}
