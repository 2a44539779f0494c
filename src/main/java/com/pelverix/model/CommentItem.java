/*
 * Holds one user comment or reply as a read-only bean. It keeps the id, book name, content and
 * original content, the type, chapter name, rank and reply numbers, and a date string.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A comment (commentType 1) or reply (2) of a user, on the book named name. */
public class CommentItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String content;
    private String originalContent;
    private int commentType;
    private String chapterName;
    private int rank;
    private int reply;
    /**
     * Kept as the raw string; nothing in this class parses it.
     */
    private String date;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public int getCommentType() {
        return commentType;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getRank() {
        return rank;
    }

    public int getReply() {
        return reply;
    }

    public String getDate() {
        return date;
    }
}
