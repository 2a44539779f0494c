/*
 * Supplies a download token, reusing one static cached token for up to eight minutes and otherwise
 * fetching a new one from the server and caching it.
 */
package com.pelverix.task;

import app.api.ServerApi;
import handler.AppHandler;
import com.pelverix.model.TokenInfo;

public class TokenCacheTask extends AppHandler {

    /**
     * Static and volatile, so all instances share the cached token and its writes are visible
     * across threads.
     */
    private static volatile TokenInfo cachedToken;

    @Override
    protected Object doInBackground() throws Exception {
        return getToken();
    }

    protected TokenInfo getToken() throws Exception {
        long ctm = System.currentTimeMillis();
        // a cached token is reused for up to 8 minutes
        if (cachedToken != null && (ctm - cachedToken.getUpdateTime()) <= 1000L * 60 * 8) {
            // A new object is built from the cached values instead of handing out the cached
            // instance. For example, a token updated at t is reused at t+7min and fetched again at
            // t+9min.
            return TokenInfo.create(cachedToken.getToken(), cachedToken.getUpdateTime());
        }
        String tokenStr = ServerApi.getInstance().getDownloadToken();
        TokenInfo t = new TokenInfo();
        t.setToken(tokenStr);
        // The time is taken after the fetch completes, so the eight minutes count from when the
        // token arrived.
        t.setUpdateTime(System.currentTimeMillis());
        cachedToken = t;
        return t;
    }
}
