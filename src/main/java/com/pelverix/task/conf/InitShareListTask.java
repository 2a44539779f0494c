package com.pelverix.task.conf;

import com.pelverix.base.SupperApplication;
import com.pelverix.task.CopywritingTask;

/**
 * Asks for the share copywriting at start, so that a first share does not wait for it.
 */
public class InitShareListTask implements Runnable {

    @Override
    public void run() {
        try {
            new CopywritingTask(SupperApplication.getInstance(), 0).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
