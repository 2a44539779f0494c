package com.pelverix.model;

import com.core.sdk.ui.adapter.ItemGroup;

import holder.ChildState;

/**
 * A group of chapters of the batch download list: chapters startIndex to endIndex, titled by their
 * numbers, and whether all of them are downloaded.
 */
public class ChapterGroup extends ItemGroup<ChapterInfo, ChildState> {

    private int startIndex;
    private int endIndex;
    private String startTitle;
    private String endTitle;
    private boolean allDownloaded;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getStartTitle() {
        return startTitle;
    }

    public void setStartTitle(String startTitle) {
        this.startTitle = startTitle;
    }

    public String getEndTitle() {
        return endTitle;
    }

    public void setEndTitle(String endTitle) {
        this.endTitle = endTitle;
    }

    public boolean isAllDownloaded() {
        return allDownloaded;
    }

    public void setAllDownloaded(boolean allDownloaded) {
        this.allDownloaded = allDownloaded;
    }
}
