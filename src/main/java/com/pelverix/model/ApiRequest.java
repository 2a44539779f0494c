package com.pelverix.model;

import java.io.Serializable;

import app.api.ApiClient;

/**
 * One server call as ApiRequests builds it: the path (or method name) the wrapper class turns into
 * an address under the API base URL, and whether ApiClient sends the common parameters as a JWT
 * header.
 */
public abstract class ApiRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    protected final String path;

    private boolean useJWT;

    protected ApiRequest(String path) {
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    public ApiRequest setUseJWT(boolean useJWT) {
        this.useJWT = useJWT;
        return this;
    }

    public boolean isUseJWT() {
        return useJWT;
    }

    /**
     * The full address: the path under the API base URL.
     */
    public String getUrl() {
        return ApiClient.getBaseUrl() + path;
    }
}
