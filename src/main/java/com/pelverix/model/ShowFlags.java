package com.pelverix.model;

/**
 * Two package-private flags, both false by default; only the search flag has a setter.
 */
public class ShowFlags {
    boolean isShowAlipay=false;

    boolean isShowSearch=false;

    public void setIsShowSearch(boolean isShowSearch){
        this.isShowSearch=isShowSearch;
    }
}
