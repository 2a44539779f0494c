package com.pelverix.model;

/** A VIP privilege with its icon, as the VIP page lists it (a VipPrivilegeItem row). */
public class PrivilegeItem extends VipPrivilegeItem {

    private static final long serialVersionUID = 1L;

    public PrivilegeItem(int icon, String title) {
        super(icon, title);
    }
}
