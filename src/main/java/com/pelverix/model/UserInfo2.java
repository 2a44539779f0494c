/*
 * A mutable bean for a user's public profile: id, nick, icon and intro, each a string with a plain
 * getter and setter and no checks. Callers can fill or overwrite the fields one by one, and any
 * field left unset reads as null.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A user as comments, posts and replies show them. */
public class UserInfo2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String nick;
    private String icon;
    private String intro;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
