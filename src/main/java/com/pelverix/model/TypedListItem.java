/*
 * Generic list row whose ItemViewType picks the kind of row, with an optional image resource id,
 * title, description, item id and a payload of type T. The constructors fill progressively more
 * fields, and only extra can be changed after construction. No serialVersionUID is declared, so
 * one is computed from the class.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 带有类型的简单列表 item
 * <br/>
 */
public class TypedListItem<T> implements Serializable {

    public enum ItemViewType {
        /**
         * 普通的文字item 带有图标文字
         */
        normal,
        /**
         * vip 购买 item
         */
        vip,
        /**
         * 空的间隔item
         */
        empty_line,
        empty_line_max,
        /**
         * 任务中心
         */
        task_center,
        /**
         * empty_item
         * 空的item
         */
        empty_item,
        /**
         * invite_code;
         * 邀请码输入框
         */
        invite_code,
        /**
         * 书友圈
         */
        circle;

    }

    private int imgResId;
    private String title;
    private String desc;
    /**
     * Serializing the item also serializes extra, so a T value that does not implement
     * Serializable makes writing the item fail with NotSerializableException.
     */
    private T extra;

    /**
     * 类型
     */
    private ItemViewType itemType;

    private int itemId;

    public int getImgResId() {
        return imgResId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public T getExtra() {
        return extra;
    }

    public void setExtra(T extra) {
        this.extra = extra;
    }

    public ItemViewType getItemType() {
        return itemType;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * Leaves desc and extra null; use the five-argument form when a description is needed.
     */
    public TypedListItem(ItemViewType itemType, int imgResId, String title, int itemId) {
        this.imgResId = imgResId;
        this.title = title;
        this.itemType = itemType;
        this.itemId = itemId;
    }

    public TypedListItem(ItemViewType itemType, int imgResId, String title, String desc, int itemId) {
        this.imgResId = imgResId;
        this.title = title;
        this.desc = desc;
        this.itemType = itemType;
        this.itemId = itemId;
    }

    /**
     * Leaves imgResId and itemId at 0 and title, desc and extra null.
     */
    public TypedListItem(ItemViewType itemType) {
        this.itemType = itemType;
    }

    public TypedListItem() {

    }

}
