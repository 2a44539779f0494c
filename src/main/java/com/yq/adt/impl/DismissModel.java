package com.yq.adt.impl;

import com.yq.adt.Adv_Type;

/**
 * The close of an ad. from tells what closed it: 0 = the ad itself (time over or closed), 1 = the
 * user skipped it.
 */
public class DismissModel extends BaseModel<DismissModel> {
    private final String adId;
    private final Adv_Type adv_type;
    private int from;

    private DismissModel(String adId, Adv_Type adv_type) {
        this.adId = adId;
        this.adv_type = adv_type == null ? Adv_Type.none : adv_type;
    }

    public static DismissModel newInstance(String adId, Adv_Type adv_type) {
        return new DismissModel(adId, adv_type);
    }

    public int getFrom() {
        return from;
    }

    public DismissModel setFrom(int from) {
        this.from = from;
        return this;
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
