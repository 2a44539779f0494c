// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): a file picked to send.
package com.cq.lanniser.imui.chatinput.model;

public class FileItem {
    private final String filePath;

    public FileItem(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
