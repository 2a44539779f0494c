/*
 * Read-only wrapper around a list of AppTask items, null on a default instance.
 */
package com.pelverix.model;

import java.util.List;

public class TaskList {
    private List<AppTask> items;

    public List<AppTask> getItems() {
        return items;
    }
}
