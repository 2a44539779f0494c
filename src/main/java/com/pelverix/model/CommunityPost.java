/*
 * Holds one page of community PostItem entries and an isEnd flag that marks the last page, exposed
 * through getters only.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** A page of community posts. */
public class CommunityPost implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PostItem> posts;
    private boolean isEnd;

    public List<PostItem> getPosts() {
        return posts;
    }

    public boolean isEnd() {
        return isEnd;
    }
}
