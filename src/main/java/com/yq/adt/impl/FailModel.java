/*
 * Carries one failed ad request: the platform's error code and message with the ad id and network,
 * all fixed at creation through toStr.
 */
package com.yq.adt.impl;

import com.yq.adt.Adv_Type;

/**
 * A failed load of one ad id, with the platform's code and message.
 */
public class FailModel extends BaseModel<FailModel> {
    private final int code;
    private final String msg;
    private final String adId;
    private final Adv_Type adv_type;

    private FailModel(int code, String msg, String adId, Adv_Type adv_type) {
        this.code = code;
        this.msg = msg;
        this.adId = adId;
        // A null type becomes Adv_Type.none, so toFullMsg and getAdvType can call name().
        this.adv_type = adv_type == null ? Adv_Type.none : adv_type;
    }

    public static FailModel toStr(int code, String msg, String adId, Adv_Type adv_type) {
        return new FailModel(code, msg, adId, adv_type);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String toFullMsg() {
        // Joins type, id, code and message with underscores, e.g. tt, id 123, code 40001 and
        // message no fill give tt_123_40001_no fill.
        return adv_type.name() + "_" + adId + "_" + code + "_" + msg;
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
