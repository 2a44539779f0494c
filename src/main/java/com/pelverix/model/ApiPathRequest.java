package com.pelverix.model;

/**
 * A request given as a path under the API base URL ("api/User/...").
 */
public class ApiPathRequest extends ApiRequest {

    public ApiPathRequest(String path) {
        super(path);
    }
}
