/*
 * Wraps one list of banner models, which can only be read here since there is no setter.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** The banners of a page. */
public class BannerConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BannerModel> bannerQos;

    public List<BannerModel> getBannerQos() {
        return bannerQos;
    }
}
