/*
 * List item for one ranking entry, with an ID, a rank name and an IsServices value, all Strings
 * with plain getters and setters. IsServices is kept as text, and nothing here parses it.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class RankItem implements AdapterItem,Serializable{

    private static final long serialVersionUID = 1L;

    private String ID;
    private String RankName;
    private String IsServices;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getRankName() {
        return RankName;
    }

    public void setRankName(String rankName) {
        RankName = rankName;
    }

    public String getIsServices() {
        return IsServices;
    }

    public void setIsServices(String isServices) {
        IsServices = isServices;
    }
}
