/*
 * A title paired with a description text, both read-only here. CircleGroupInfo holds one as its
 * join information.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 标题下带描述
 */
public class TitledDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String description;

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取描述
     *
     * @return 描述
     */
    public String getDescription() {
        return description;
    }

}
