package com.pelverix.model;

/**
 * A request given as a path under the API base URL whose common parameters travel as a JWT header.
 */
public class JwtApiRequest extends ApiRequest {

    public JwtApiRequest(String path) {
        super(path);
        setUseJWT(true);
    }
}
