package com.pelverix.model;

import app.api.ApiClient;

/**
 * A request given as a bare method name of the "service" service endpoint.
 */
public class ServiceMethodRequest extends ApiRequest {

    public ServiceMethodRequest(String methodName) {
        super(methodName);
    }

    @Override
    public String getUrl() {
        return ApiClient.getBaseUrl() + "service/" + path;
    }
}
