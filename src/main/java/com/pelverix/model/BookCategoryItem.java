/*
 * List row for a book category, usable as an AdapterItem: it pairs a BookInfo2 category with a
 * count, a CategoryDataType that tells normal, upload and all rows apart, and two divider flags.
 * The no-arg constructor leaves dataType at normal, count at 0 and category null, while the full
 * constructor sets all five fields, including dataType, which has no setter.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class BookCategoryItem implements AdapterItem, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public enum CategoryDataType {
        
        /**
         * 普通item
         */
        normal,
        
        /**
         * 上传item
         */
        upload,

        /**
         * 显示书架全部，书籍详情页面书籍分类使用.
         */
        all

    }
    
    private CategoryDataType dataType = CategoryDataType.normal;
    
    private int count;
    
    /**
     * Null after the no-arg constructor, so callers of getCategory have to allow for null.
     */
    private BookInfo2 category;
    
    private boolean isShowLine;
    
    private boolean isShowTopLine;
    
    public BookCategoryItem() {
        super();
    }
    
    /**
     * A null dataType argument replaces the normal default with null.
     */
    public BookCategoryItem(int count, BookInfo2 category, CategoryDataType dataType, boolean isShowLine, boolean isShowTopLine) {
        super();
        this.count = count;
        this.category = category;
        this.dataType = dataType;
        this.isShowLine = isShowLine;
        this.isShowTopLine = isShowTopLine;
    }
    
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public BookInfo2 getCategory() {
        return category;
    }
    
    public boolean isShowLine() {
        return isShowLine;
    }
    
    public void setIsShowLine(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }
    
    public boolean isShowTopLine() {
        return isShowTopLine;
    }
    
    public CategoryDataType getDataType() {
        return dataType;
    }
    
}
