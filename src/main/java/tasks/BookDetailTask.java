/*
 * Background task that fetches a reward page from the card service for a stored key and type. run
 * simply returns fetchDetail's result, and getType tells callers which type a finished task
 * requested.
 */
package tasks;

import android.content.Context;

import app.api.CardService;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.RewardPage;

public class BookDetailTask extends BaseRoboAsyncTask {

    private final String key;
    private final int type;

    @Inject
    CardService service;

    @Override
    public Object run() throws Exception {
        return fetchDetail();
    }

    public BookDetailTask(Context context, String key, int type) {
        super(context);
        this.key = key;
        this.type = type;
    }

    public RewardPage fetchDetail() throws Exception {
        return service.getRewardPage(key, type);
    }

    public int getType() {
        return type;
    }

}
