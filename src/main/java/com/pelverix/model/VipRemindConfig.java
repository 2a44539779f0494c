/*
 * Carries the title, description, button label, icon and landing target of a VIP reminder through
 * getters only; no code in this class assigns the fields, so each getter returns null unless the
 * object was filled in by other means.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A reminder to open VIP; no data means no reminder. */
public class VipRemindConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String desc;
    private String btnLabel;
    private String icon;
    private LandInfo land;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getBtnLabel() {
        return btnLabel;
    }

    public String getIcon() {
        return icon;
    }

    public LandInfo getLand() {
        return land;
    }
}
