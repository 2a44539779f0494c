package com.pelverix.model;

/**
 * A request given as a path under the API base URL ("api/User/...").
 */
public class RelativeApiRequest extends ApiRequest {

    public RelativeApiRequest(String path) {
        super(path);
    }
}
