/*
 * Holds one promo line in public fields: title, link, icon, description and subtitle, with no
 * accessors.
 */
package com.pelverix.model;

public class Copywriting {
    public String title;
    public String url;
    public String icon;
    public String description;
    // 副标题
    public String intro;
}
