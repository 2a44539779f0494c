/*
 * Holds one store channel tab as it arrives: an id, a display name, an event type and the BigTag
 * data for that event. It exposes getters only.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A channel tab of the store page. */
public class Channel implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int eventType;
    private BigTag eventData;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getEventType() {
        return eventType;
    }

    public BigTag getEventData() {
        return eventData;
    }
}
