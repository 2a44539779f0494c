/*
 * Runnable that calls SupperApplication.ensureChannel with the stored context, printing and
 * swallowing any exception so the calling thread continues.
 */
package com.pelverix.task.init;

import android.content.Context;

import com.pelverix.base.SupperApplication;

public class InitUmengChanelIdTask implements Runnable {

    private final Context context;

    public InitUmengChanelIdTask(Context ctx){
        this.context=ctx;
    }

    @Override
    public void run() {
        try{
            SupperApplication.ensureChannel(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
