/*
 * A reply holding an id, author, intro text, an add-time string and the floor user. It can convert
 * the add time to milliseconds.
 */
package com.pelverix.model;

import java.io.Serializable;
import kit.DateUtil2;

public class Reply implements Serializable{
private static final long serialVersionUID=1L;

private String replyId           ;

private UserInfo2 user               ;

private String intro             ;

private String addTime           ;

private UserInfo2 floorUser          ;

public String getReplyId(){
    return replyId;
}

public String getIntro(){
    return intro;
}

public String getAddTime(){
    return addTime;
}


public UserInfo2 getUser() {
	return user==null?new UserInfo2():user;
}

/**
 * Like getUser, never returns null. A missing floor user gives a new empty UserInfo2 on each call,
 * not stored back.
 */
public UserInfo2 getFloorUser() {
	return floorUser==null?new UserInfo2():floorUser;
}

public Reply(){}

/**
 * Uses the same DateUtil2 conversion and pattern as Post.getAddTimeMills.
 */
public long getAddTimeMills(){
	return DateUtil2.getMillonsByDateStr(addTime, "yyyy-MM-dd HH:mm:ss");
}

}
