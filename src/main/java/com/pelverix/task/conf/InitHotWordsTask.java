package com.pelverix.task.conf;

import com.pelverix.base.SupperApplication;
import com.pelverix.task.BookHotKeysLoadTask;

/**
 * Fills the cache of the search hot keys at start.
 */
public class InitHotWordsTask implements Runnable {

    @Override
    public void run() {
        try {
            new BookHotKeysLoadTask(SupperApplication.getInstance()).loadHotKeys();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
