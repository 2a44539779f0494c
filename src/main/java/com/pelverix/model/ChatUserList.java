/*
 * Wraps a list of chat users as one serializable result.
 */
package com.pelverix.model;

import com.pelverix.im.domain.IMUser;

import java.io.Serializable;
import java.util.List;

public class ChatUserList implements Serializable{
    private static final long serialVersionUID = 1L;

    private List<IMUser> users;

    public List<IMUser> getUsers() {
        return users;
    }
}
