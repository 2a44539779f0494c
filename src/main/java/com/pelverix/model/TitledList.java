/*
 * A title with an array of strings, both read-only here. getList returns the stored array itself,
 * so editing that array edits this object.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 标题下带列表
 */
public class TitledList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String[] list;

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取列表
     *
     * @return 列表
     */
    public String[] getList() {
        return list;
    }

}
