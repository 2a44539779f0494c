/*
 * Holds one comment on a book: its id, a ranking, intro and content text, a rank, a reply count, a
 * date string, the author and the book. Only rank and reply have setters in this class.
 */
package com.pelverix.model;

import java.io.Serializable;
import kit.DateUtil2;

public class BookComment implements Serializable{
private static final long serialVersionUID=1L;


private String commentId           ;
private int    ranking           ;
private String intro             ;
private String content           ;
private int    rank              ;
private int    reply             =0;
private String date              ;
private UserInfo2 user                ;
private Book book                ;

public String getCommentId(){
    return commentId;
}
public int getRanking(){
    return ranking;
}

public String getIntro(){
    return intro;
}

public String getContent(){
    return content;
}


public BookComment(){}

public int getRank(){
    return rank;
}

public void setRank(int rank){
    this.rank = rank;
}

public int getReply(){
    return reply;
}

public void setReply(int reply){
    this.reply = reply;
}

public String getDate(){
    return date;
}

/**
 * Never returns null. A missing user gives a fresh empty UserInfo2 on every call, and that object
 * is not stored, so changes made to it are lost.
 */
public UserInfo2 getUser(){
    return user==null?new UserInfo2():user;
}

public Book getBook(){
    // Same as getUser: a missing book gives a new empty Book on each call.
    return book==null?new Book():book;
}

/**
 * Parses the date string with the pattern yyyy-MM-dd HH:mm:ss through DateUtil2. What comes back
 * for a null or mismatched date depends on that helper.
 */
public long getDateMills(){
	return DateUtil2.getMillonsByDateStr(date, "yyyy-MM-dd HH:mm:ss");
}

}
