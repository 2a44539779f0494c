package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

/** A privilege row of the VIP page: the privilege that VipPrivilegeHolder shows. */
public class VipPrivilegeItem extends VipPrivilege implements AdapterItem {

    private static final long serialVersionUID = 1L;

    public VipPrivilegeItem(int icon, String desc) {
        super(icon, desc);
    }
}
