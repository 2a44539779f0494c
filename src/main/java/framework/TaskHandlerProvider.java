package framework;

import android.os.Handler;

import handler.AppHandler;

/** The main-thread handler under the name the recharge screen uses; see AppHandler. */
public class TaskHandlerProvider {

    public static Handler getTaskHandler() {
        return AppHandler.getTaskHandler();
    }
}
