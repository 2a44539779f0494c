/*
 * Runnable that initializes the image loader through ImageLoaderUtil.init3 with the stored
 * context, printing and swallowing any exception so the calling thread continues.
 */
package com.pelverix.task.conf;

import android.content.Context;

import com.pelverix.util.ImageLoaderUtil;

public class InitImageLoaderTask implements Runnable {

    private final Context context;

    public InitImageLoaderTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try{
            ImageLoaderUtil.init3(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
