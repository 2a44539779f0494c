/*
 * Turns a list of note items into plain text and writes it to a fixed file in the app data
 * directory, then returns that file's path. Each item's data must be a PagePositionRecord, and a
 * record is skipped when an earlier one had the same rid.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.util.FileUtil;
import kit.StringUtil;
import kit.TextFileUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotesExportTask extends BaseRoboAsyncTask {

    private List<ItemHolder> notes;

    private String notesFilePath;

    public NotesExportTask(Context context, List<ItemHolder> notes) {
        super(context);
        this.notes = notes;
    }

    public String getNotesFilePath() {
        return notesFilePath;
    }

    @Override
    protected Object run() throws Exception {
        return this.exportNotes();
    }

    protected String exportNotes() throws Exception {
        // notesFilePath receives the built text itself, not a path, and getNotesFilePath returns
        // that text.
        notesFilePath = buildNotesText();
        String path = getEmailContentPath();

        // When the text is empty the file is not written, but its path is still returned.
        if (StringUtil.isNotEmpty(notesFilePath)) {
            TextFileUtil.saveTextToFilePath(path, notesFilePath);
        }

        return path;
    }

    private String getEmailContentPath() {
        return FileUtil.getDataDirPath() + "notes_email_content.txt";
    }

    private String buildNotesText() {
        Map<String, String> ridMap = new HashMap<String, String>();

        StringBuilder notesText = new StringBuilder();

        for (ItemHolder itemHolder : notes) {
            // The cast throws ClassCastException if an item holds any other kind of data.
            PagePositionRecord record = (PagePositionRecord) itemHolder.getData();
            if (ridMap.containsKey(record.getRid())) {
                continue;
            }
            notesText.append(record.getChapterTitle());
            notesText.append("\n");
            notesText.append("原文:");
            notesText.append(record.getOriginalText());
            notesText.append("\n");
            // Action type 1 adds the note line followed by a blank line; every other type adds
            // only a blank line after the excerpt.
            if (record.getActionType() == 1) {
                notesText.append("笔记:");
                notesText.append(record.getRemarksText());
                notesText.append("\n");
                notesText.append("\n");
            } else {
                notesText.append("\n");
            }
            ridMap.put(record.getRid(), "");
        }

        return notesText.toString();
    }
}
