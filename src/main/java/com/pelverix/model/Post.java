/*
 * A post with an id, author, intro text, an add-time string in yyyy-MM-dd HH:mm:ss form, and reply
 * and praise counts. Only the two counts have setters.
 */
package com.pelverix.model;

import java.io.Serializable;
import kit.DateUtil2;

public class Post implements Serializable{
private static final long serialVersionUID=1L;

private String postId            ;

private UserInfo2 user                ;

private String intro             ;

private String addTime           ;

private int    replyCount        ;

private int    praiseCount       ;

public String getPostId(){
    return postId;
}

public String getIntro(){
    return intro;
}

public String getAddTime(){
    return addTime;
}

public int getReplyCount(){
    return replyCount;
}

public void setReplyCount(int replyCount){
    this.replyCount = replyCount;
}

public int getPraiseCount(){
    return praiseCount;
}

public void setPraiseCount(int praiseCount){
    this.praiseCount = praiseCount;
}

public Post(){
    
}

/**
 * Never null. A missing author gives a new empty UserInfo2 on each call, and it is not stored
 * back.
 */
public UserInfo2 getUser() {
	return user==null?new UserInfo2():user;
}

/**
 * Converts addTime with DateUtil2, using the same pattern as BookComment and Reply.
 */
public long getAddTimeMills(){
	return DateUtil2.getMillonsByDateStr(addTime, "yyyy-MM-dd HH:mm:ss");
}

}
