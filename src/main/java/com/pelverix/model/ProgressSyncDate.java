package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** When a user's reading progress was last synchronised; the row id (_id) is the user id. */
@DatabaseTable(tableName = "_ProgressSyncDate")
public class ProgressSyncDate implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "_id")
    private String userId;
    @DatabaseField
    private String lastUpdateDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}
