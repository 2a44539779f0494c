/*
 * Picks one ServerApi reward call based on the numeric type given at construction and returns the
 * gold it yields.
 */
package com.pelverix.task;

import app.api.ServerApi;
import handler.AppHandler;

public class GoldLoadTask extends AppHandler<Integer> {

    private final int type;

    public GoldLoadTask(int tp) {
        this.type = tp;
    }

    @Override
    public Integer doInBackground() throws Exception {
        return loadByType();
    }

    // Only types 7, 6, 9 and 10 are served; any other type yields 0.
    public Integer loadByType() throws Exception {
        if (type == 7)
            return ServerApi.getInstance().playGame();
        if (type == 6) {
            return ServerApi.getInstance().focusDouYin();
        }
        // Types 9 and 10 share one call, which receives the type as a string, for example "9".
        if (type == 9 || type == 10) {
            return ServerApi.getInstance().circleTask(String.valueOf(type));
        }
        return 0;
    }
}
