/*
 * A serializable holder for a list of IM users; the list is returned as stored.
 */
package com.pelverix.model;

import com.pelverix.im.domain.IMUser;

import java.io.Serializable;
import java.util.List;

public class UserList implements Serializable{

    private static final long serialVersionUID = 1L;

    private List<IMUser> users;

    public List<IMUser> getUsers() {
        return users;
    }
}
