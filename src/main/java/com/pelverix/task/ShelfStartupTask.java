package com.pelverix.task;

import com.pelverix.util.UserManager;

import handler.AppHandler;

/**
 * The shelf's first start: the built-in books go into the startup group, then the shelf counts as
 * set up.
 */
public class ShelfStartupTask extends AppHandler {

    private final int groupId;

    public ShelfStartupTask(int groupId) {
        this.groupId = groupId;
    }

    @Override
    protected Object doInBackground() throws Exception {
        boolean added = LoadBuiltInBooksTask.saveBuiltInBooks(groupId);
        UserManager.setShelfInited(true);
        return added;
    }
}
