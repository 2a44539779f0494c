/*
 * Carries a landing target as a mutable bean: every field has a plain getter and setter with no
 * validation, so callers fill it in steps and read it back later. Being Serializable, it can
 * travel whole, but Java serialization throws if the StatEvent or Map field holds an object that
 * is not itself serializable.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.Map;

import analytics.StatEvent;

/**
 * Where a banner, item or message leads: landType picks the screen (LandTypeRouter), param1..3
 * are its arguments. sf, tempIntentData, whereFrom and from are set by the app before it opens.
 */
public class LandInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int landType;
    private String param1;
    private String param2;
    private String param3;
    /**
     * paramCount is stored on its own; nothing here keeps it in step with how many of param1 to
     * param3 are actually set.
     */
    private int paramCount;
    private StatEvent sf;
    /**
     * The map reference is stored and returned exactly as given, so changes made through the
     * caller's map show here too.
     */
    private Map<String, String> tempIntentData;
    private String whereFrom;
    private int from;

    public int getLandType() {
        return landType;
    }

    public void setLandType(int landType) {
        this.landType = landType;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getParam3() {
        return param3;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public int getParamCount() {
        return paramCount;
    }

    public void setParamCount(int paramCount) {
        this.paramCount = paramCount;
    }

    public StatEvent getSf() {
        return sf;
    }

    public void setSf(StatEvent sf) {
        this.sf = sf;
    }

    public Map<String, String> getTempIntentData() {
        return tempIntentData;
    }

    public void setTempIntentData(Map<String, String> tempIntentData) {
        this.tempIntentData = tempIntentData;
    }

    public String getWhereFrom() {
        return whereFrom;
    }

    public void setWhereFrom(String whereFrom) {
        this.whereFrom = whereFrom;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
