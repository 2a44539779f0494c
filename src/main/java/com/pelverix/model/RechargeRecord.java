/*
 * An ORMLite-mapped adapter item for the _recharge_record table that declares no columns.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_recharge_record")
public class RechargeRecord implements AdapterItem, Serializable {
    private static final long serialVersionUID = 1L;
}
