/*
 * Holds a privilege's icon, an int set once by the constructor, and its description; both getters
 * return the values unchanged, and no method changes them afterwards.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A VIP privilege with its icon. */
public class VipPrivilege implements Serializable {

    private static final long serialVersionUID = 1L;

    private int privilegeIcon;
    private String privilegeDesc;

    public VipPrivilege(int privilegeIcon, String privilegeDesc) {
        this.privilegeIcon = privilegeIcon;
        this.privilegeDesc = privilegeDesc;
    }

    public int getPrivilegeIcon() {
        return privilegeIcon;
    }

    public String getPrivilegeDesc() {
        return privilegeDesc;
    }
}
