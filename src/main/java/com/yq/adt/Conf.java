/*
 * Holds the app id, first ad id and ad id list that a runnable's getCfg fills in; the setters
 * store the given references, so a list passed in is shared, not copied.
 */
package com.yq.adt;

import java.util.List;

/**
 * The ids an ad runnable was built with.
 */
public class Conf {
    private String appId;
    private String adId;
    private List<String> adIdLst;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public List<String> getAdIdLst() {
        return adIdLst;
    }

    public void setAdIdLst(List<String> adIdLst) {
        this.adIdLst = adIdLst;
    }
}
