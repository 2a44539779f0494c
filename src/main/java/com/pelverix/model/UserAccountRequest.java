package com.pelverix.model;

/**
 * A request given as a path under the API base URL ("api/User/...").
 */
public class UserAccountRequest extends ApiRequest {

    public UserAccountRequest(String path) {
        super(path);
    }
}
