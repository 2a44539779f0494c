/*
 * Describes one tab: its label, page link, enabled flag, open type, and normal and selected icon
 * links, plus a built-in default tab. getPageUrl turns a link without a scheme into an absolute
 * one using the API client's protocol. The two save-path methods map each icon link to a local
 * file named after its MD5, so the same link always maps to the same file.
 */
package com.pelverix.model;

import app.api.ApiClient;
import com.pelverix.util.FileUtil;
import kit.Md5Util;
import kit.StringUtil;

import java.io.Serializable;

public class TabItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private String itemText;

    private String pageUrl;

    /**
     * 是否启用
     * */
    private int enable = 1;

    private String itemSelectUrl;

    private String itemNormalUrl;

    private int openType;

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public String getPageUrl() {
        if(StringUtil.isEmpty(pageUrl)){
            return "";
        }
        String t=pageUrl.trim().toLowerCase();
        if(t.startsWith("http://")||t.startsWith("https://")){
            return pageUrl;
        }
        return ApiClient.getProtocol() + pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getItemSelectUrl() {
        return itemSelectUrl;
    }

    public void setItemSelectUrl(String itemSelectUrl) {
        this.itemSelectUrl = itemSelectUrl;
    }

    public String getItemNormalUrl() {
        return itemNormalUrl;
    }

    public void setItemNormalUrl(String itemNormalUrl) {
        this.itemNormalUrl = itemNormalUrl;
    }

    /**
     * Returns null for an empty link. Otherwise it joins FileUtil.getDir(), the prefix fg_sc_, the
     * link's MD5 and the suffix jpgx appended directly.
     */
    public String getSavePathByNoramlUrl() {
        if (StringUtil.isEmpty(itemNormalUrl)) return null;
        return FileUtil.getDir() + "fg_sc_" + Md5Util.toMd5(itemNormalUrl) + "jpgx";
    }


    /**
     * Uses the same naming scheme as the normal icon, so identical normal and selected links
     * resolve to the same path.
     */
    public String getSavePathBySelectedUrl() {
        if (StringUtil.isEmpty(itemSelectUrl)) return null;
        return FileUtil.getDir() + "fg_sc_" + Md5Util.toMd5(itemSelectUrl) + "jpgx";
    }

    /**
     * Builds a new enabled tab with empty icon links and open type 2. The empty links make both
     * save-path methods return null.
     */
    public static TabItem getDefault(){
        TabItem tabItem = new TabItem();
        tabItem.setEnable(1);
        tabItem.setItemText("社交");
        tabItem.setItemNormalUrl("");
        tabItem.setItemSelectUrl("");
        tabItem.setPageUrl("https://m.reader.example/client/new-community/37a9dd4643e6602b98a96800cabf3df3/home");
        tabItem.setOpenType(2);
        return tabItem;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }
}
