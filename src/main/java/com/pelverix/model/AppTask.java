/*
 * Describes one task row offered to a list through ListItemAdapter: id, link, name, reward,
 * remaining count and description, all read-only.
 */
package com.pelverix.model;

import com.pelverix.adapter.ListItemAdapter;

import java.io.Serializable;

public class AppTask implements ListItemAdapter, Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String app_href; //链接
    private String app_name; //名称
    private int integral; //阅币
    /**
     * The remaining count is a String, not a number, so a caller must parse it before comparing or
     * counting down.
     */
    private String surplus_number; //剩余可做几次
    private String play_desc; //描述

    public int getId() {
        return id;
    }

    public String getApp_href() {
        return app_href;
    }

    public String getApp_name() {
        return app_name;
    }

    public int getIntegral() {
        return integral;
    }

    public String getSurplus_number() {
        return surplus_number;
    }

    public String getPlay_desc() {
        return play_desc;
    }
}
