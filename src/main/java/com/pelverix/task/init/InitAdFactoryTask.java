/*
 * Initializes the two ad SDK factories returned by ADUtil.getFactoryByGDT and getFactoryByTT with
 * the given context, in that order. Each factory has its own null check and try block, so a
 * missing or failing first factory does not prevent the second from being initialized.
 */
package com.pelverix.task.init;

import android.content.Context;

import com.yq.adt.ADFactory;
import com.yq.adt.ADUtil;

public class InitAdFactoryTask implements Runnable {

    private final Context context;

    public InitAdFactoryTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            ADFactory factory = ADUtil.getFactoryByGDT();
            if (factory != null) {
                factory.init(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ADFactory factory = ADUtil.getFactoryByTT();
            if (factory != null) {
                factory.init(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
