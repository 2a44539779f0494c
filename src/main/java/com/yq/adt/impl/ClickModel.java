/*
 * Holds one ad click as a value passed to ad callbacks: every field is fixed at construction
 * except data, which setData attaches afterwards and returns this so the call can be chained onto
 * getInstance.
 */
package com.yq.adt.impl;

import com.yq.adt.Adv_Type;

/**
 * A click on an ad. adType is the kind of action: 1 = download an app, -1 = not known yet (decided
 * later), others = open a page.
 */
public class ClickModel extends BaseModel<ClickModel> {
    private final int index;
    private final int adType;
    private final String adId;
    private final Adv_Type adv_type;
    private Object data;

    private ClickModel(int index, int adType, String adId, Adv_Type adv_type) {
        this.index = index;
        this.adType = adType;
        this.adId = adId;
        // A null type is stored as Adv_Type.none, so getAdvType can call name() without a null
        // check.
        this.adv_type = adv_type == null ? Adv_Type.none : adv_type;
    }

    public static ClickModel getInstance(int index, int adType, String adId, Adv_Type adv_type) {
        return new ClickModel(index, adType, adId, adv_type);
    }

    public ClickModel setData(Object data) {
        this.data = data;
        return this;
    }

    public Object getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    public int getAdType() {
        return adType;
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
