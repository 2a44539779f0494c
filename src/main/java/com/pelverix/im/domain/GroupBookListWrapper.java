/*
 * Holds one page of shared-book history: the file list, the total page count and whether this page
 * is the last. Each field is null, 0 or false until its setter runs.
 */
package com.pelverix.im.domain;

import java.util.List;

public class GroupBookListWrapper {


    /**
     * 文件(书籍)列表
     */
    private List<GroupShareBookHistory> files;


    /**
     * 总分页数
     */
    private int pageSum;

    /**
     * 是否是最后一页
     */
    private boolean isEnd;

    public List<GroupShareBookHistory> getFiles() {
        return files;
    }

    public void setFiles(List<GroupShareBookHistory> files) {
        this.files = files;
    }

    public int getPageSum() {
        return pageSum;
    }

    public void setPageSum(int pageSum) {
        this.pageSum = pageSum;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }
}
