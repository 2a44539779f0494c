/*
 * Carries one ad event for a network and ad id, plus an optional payload set through the chaining
 * setData, such as the list of new responses or the loaded ad object.
 */
package com.yq.adt.impl;

import com.yq.adt.Adv_Type;

/**
 * A fill (or exposure, or video event) of one ad id; data is what the runnable hands on.
 */
public class PresentModel extends BaseModel<PresentModel> {
    private final String adId;
    private final Adv_Type adv_type;
    private Object data;

    private PresentModel(String adId, Adv_Type adv_type) {
        this.adId = adId;
        // A null type becomes Adv_Type.none, so getAdvType never calls name() on null.
        this.adv_type = adv_type == null ? Adv_Type.none : adv_type;
    }

    public static PresentModel getInstance(String adId, Adv_Type adv_type) {
        return new PresentModel(adId, adv_type);
    }

    public PresentModel setData(Object data) {
        this.data = data;
        return this;
    }

    public Object getData() {
        return data;
    }

    @Override
    public Adv_Type getAdv_Type() {
        return adv_type;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public String getAdvType() {
        return adv_type.name();
    }
}
