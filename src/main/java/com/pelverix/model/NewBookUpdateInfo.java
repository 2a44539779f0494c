/*
 * Receives book update data with text timestamps and converts it into BookUpdateInfo, which uses
 * epoch milliseconds.
 */
package com.pelverix.model;

import com.google.gson.annotations.SerializedName;

import kit.DateUtil2;
import kit.StringUtil;

import java.io.Serializable;

public class NewBookUpdateInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String chapterUpdateTime;
    private String lastUpdateTime;

    /**
     * The JSON key is pinned to "chapterCount", which the copy into lastChapterCount relies on.
     */
    @SerializedName("chapterCount")
    private int chapterCount;


    public String getId() {
        return id;
    }

    public String getChapterUpdateTime() {
        return chapterUpdateTime;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * 转成旧model
     */
    public BookUpdateInfo toOldModel() {
        // Fills a new BookUpdateInfo field by field from this object.
        BookUpdateInfo bc = new BookUpdateInfo();
        bc.setBookId(getId());
        String ct  = getChapterUpdateTime();
        // A null or empty chapter update time becomes 0. Otherwise the string is parsed in the
        // yyyy-MM-dd HH:mm:ss pattern.
        bc.setChapterUpdateDate(StringUtil.isEmpty(ct)?0:DateUtil2.getMillonsByDateStr(ct, "yyyy-MM-dd HH:mm:ss"));
        String lct = getLastUpdateTime();
        // Same rule for the last update time: empty gives 0, otherwise the value is parsed with
        // the same pattern.
        bc.setLastUpdateDate(StringUtil.isEmpty(lct) ?0:DateUtil2.getMillonsByDateStr(lct, "yyyy-MM-dd HH:mm:ss"));
        // Copies the count unchanged, so 0 is copied when the key is absent.
        bc.setLastChapterCount(chapterCount);
        return bc;
    }

}
