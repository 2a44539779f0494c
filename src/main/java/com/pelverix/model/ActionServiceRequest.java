package com.pelverix.model;

import app.api.ApiClient;

/**
 * A request given as a bare method name of the "action" service endpoint.
 */
public class ActionServiceRequest extends ApiRequest {

    public ActionServiceRequest(String methodName) {
        super(methodName);
    }

    @Override
    public String getUrl() {
        return ApiClient.getBaseUrl() + "action/" + path;
    }
}
