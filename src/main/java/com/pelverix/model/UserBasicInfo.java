/*
 * Holds a user's nickname, gender, icon URL and intro, all as Strings readable through getters; no
 * method in this class assigns them.
 */
package com.pelverix.model;

import java.io.Serializable;

public class UserBasicInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String NickName;
    private String Gender;
    private String UserIconURL;
    private String Intro;

    public String getUserIconURL() {
        return UserIconURL;
    }

    public String getNickName() {
        return NickName;
    }

    public String getGender() {
        return Gender;
    }

    public String getIntro() {
        return Intro;
    }

}
