package com.pelverix.model;

/**
 * A request given as a path under the API base URL ("api/User/...").
 */
public class FriendshipApiRequest extends ApiRequest {

    public FriendshipApiRequest(String path) {
        super(path);
    }
}
