package com.pelverix.model;

/** The landing of an operated item (banners, buglets, entrances): a LandInfo under this name. */
public class LandAction extends LandInfo {

    private static final long serialVersionUID = 1L;

    public LandInfo toMsgLandModel() {
        return this;
    }
}
