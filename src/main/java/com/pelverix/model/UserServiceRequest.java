package com.pelverix.model;

import app.api.ApiClient;

/**
 * A request given as a bare method name of the "userservice" service endpoint.
 */
public class UserServiceRequest extends ApiRequest {

    public UserServiceRequest(String methodName) {
        super(methodName);
    }

    @Override
    public String getUrl() {
        return ApiClient.getBaseUrl() + "userservice/" + path;
    }
}
