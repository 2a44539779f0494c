package com.pelverix.model;

/**
 * A request given as a path under the API base URL ("api/User/...").
 */
public class PlainApiRequest extends ApiRequest {

    public PlainApiRequest(String path) {
        super(path);
    }
}
