/*
 * Records how many shares happened on one day, keeping the day as a yyyyMMdd string, and checks
 * that day against today. Both methods format the current time the same way. As a result, a record
 * from any other day counts as zero shares and is never finished.
 */
package com.pelverix.model;

import com.pelverix.util.UserManager;
import kit.DateUtil2;

import java.io.Serializable;

public class ShareRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String shareDate;

    private int shareCount;

    public ShareRecord(String shareDate, int shareCount) {
        this.shareDate = shareDate;
        this.shareCount = shareCount;
    }

    public ShareRecord() {
    }

    public String getShareDate() {
        return shareDate;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }


    /**
     * True only when the record is for today and the count has reached the limit from UserManager.
     * For example, with a limit of 3, today's record with count 3 is finished, but yesterday's
     * record with count 5 is not.
     */
    public boolean isFinishedByTask() {
        return DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd").equals(getShareDate())
                && getShareCount() >= UserManager.getInstance().getMaxShareCount();
    }

    /**
     * Returns the stored count only when shareDate equals today's string. A null or older date
     * gives 0, so a new day starts from zero without the record itself being reset.
     */
    public int getShareCountForToday() {
        if (!DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd").equals(getShareDate())) {
            return 0;
        }
        return getShareCount();
    }
}
