/*
 * A read-only message entry: id, title, content, time text, a flag, an image and an optional
 * landing target. Nothing in the class assigns its fields, so they stay null or false unless
 * filled reflectively, e.g. by deserialization.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A message of the message centre. */
public class Message2 implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    private String dateTime;
    private boolean statistic;
    private LandInfo land;
    private String img;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public boolean isStatistic() {
        return statistic;
    }

    public LandInfo getLand() {
        return land;
    }

    public String getImg() {
        return img;
    }
}
