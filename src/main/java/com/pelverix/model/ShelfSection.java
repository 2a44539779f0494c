/*
 * Adapter item for one shelf section, holding its id, name, layout and tag codes, its BookItem
 * list, and two time strings used to measure time left before the section expires.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;
import java.util.List;
import kit.DateUtil2;

public class ShelfSection implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private int layout;

    private int tagType;

    private List<BookItem> books;

    private String currentTime;

    private String expire;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLayout() {
        return layout;
    }

    public List<BookItem> getBooks() {
        return books;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public int getTagType() {
        return tagType;
    }

    /**
     * Returns 0 when expire is null or empty. Otherwise it parses both strings with yyyy-MM-dd
     * HH:mm:ss and returns expire minus currentTime, which is negative once expire is earlier, so
     * setCurrentTime must come first.
     */
    public long getResidualTime() {
        if (expire != null && expire.length() > 0) {
            long todayMillions = DateUtil2.getMillonsByDateStr(currentTime, "yyyy-MM-dd HH:mm:ss");
            long expireMillions = DateUtil2.getMillonsByDateStr(expire, "yyyy-MM-dd HH:mm:ss");
            return expireMillions - todayMillions;
        }
        return 0;
    }
}
