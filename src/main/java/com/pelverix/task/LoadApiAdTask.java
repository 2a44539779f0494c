/*
 * Runs one GET request to the ad service with the app id and position as query parameters. A
 * missing response is thrown as a failure. A non-successful status or an empty body is logged and
 * gives null. Otherwise the JSON body is parsed into the ad response.
 */
package com.pelverix.task;

import com.core.sdk.core.Logger;

import java.util.HashMap;
import java.util.Map;

import ag.ApiAdResponse;
import handler.AppHandler;
import kit.GsonUtil;
import kit.HttpMethodHolder;
import kit.UrlParams;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asks the API ad service for one ad of an app's position; the answer (null when the service
 * fills nothing) goes to onSuccess.
 */
public class LoadApiAdTask extends AppHandler<ApiAdResponse> {

    private static final String AD_URL = "http://ads.example/api/ad";

    private final String appId;

    private final int position;

    public LoadApiAdTask(String appId, int position) {
        this.appId = appId;
        this.position = position;
    }

    @Override
    protected ApiAdResponse doInBackground() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("position", String.valueOf(position));
        Response response = UrlParams.execute(UrlParams.buildRequest(AD_URL, HttpMethodHolder.HttpMethod.GET, params, null), null);
        // A null response counts as a failure, not as an ad-less answer.
        if (response == null) throw new Exception("ad service unreachable");
        // try-with-resources closes the response on every path, including a failed parse.
        try (Response r = response) {
            ResponseBody body = r.body();
            if (!r.isSuccessful() || body == null) {
                Logger.e("LoadApiAdTask", "no ad, http " + r.code());
                return null;
            }
            // Parsed with the shared Gson; a body that is not valid JSON throws instead of
            // returning null.
            return GsonUtil.getGson().fromJson(body.string(), ApiAdResponse.class);
        }
    }
}
