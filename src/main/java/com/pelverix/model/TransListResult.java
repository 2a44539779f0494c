/*
 * Wraps a list of CommentItem named trans together with an isEnd flag; both are read-only, with no
 * setters.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class TransListResult implements Serializable
{

    private static final long serialVersionUID = 1L;

    private List<CommentItem> trans;
    private boolean isEnd;

    public List<CommentItem> getTrans()
    {
        return trans;
    }

    public boolean isEnd()
    {
        return isEnd;
    }
}
