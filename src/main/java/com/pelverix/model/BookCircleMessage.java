/*
 * A plain bean for one message row: title, text, icon, date and source strings, plus a server
 * count and a local count, with accessors and no logic.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A row of the circle messages: a circle, a request or a notice, with its unread count. */
public class BookCircleMessage implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id can be set but has no getter here.
     */
    private int id;
    private String title;
    private String message;
    private String icon;
    private String date;
    private int count;
    /**
     * localCount has a setter while count has none, so only localCount can be changed through this
     * class.
     */
    private int localCount;
    private boolean fromServer;
    private String from;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIcon() {
        return icon;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public int getLocalCount() {
        return localCount;
    }

    public void setLocalCount(int localCount) {
        this.localCount = localCount;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
