package com.pelverix.model;

import kit.UrlParams;

/**
 * A request given as a full address; its host is resolved under the configured base URL.
 */
public class FullUrlApiRequest extends ApiRequest {

    public FullUrlApiRequest(String url) {
        super(url);
    }

    @Override
    public String getUrl() {
        return UrlParams.resolveUrl(path);
    }
}
