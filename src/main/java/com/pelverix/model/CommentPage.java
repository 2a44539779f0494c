/*
 * Holds one page of BookComment entries and an isEnd flag that marks the last page, exposed
 * through getters only.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** A page of book comments. */
public class CommentPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BookComment> comments;
    private boolean isEnd;

    public List<BookComment> getComments() {
        return comments;
    }

    public boolean isEnd() {
        return isEnd;
    }
}
