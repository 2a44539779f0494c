/*
 * Detail page for one post: the post itself, a page of its replies with an end flag, and the users
 * who praised it. All fields are read-only here and returned as stored.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class PostDetail implements Serializable{
private static final long serialVersionUID=1L;

private boolean isEnd;

private Post post;

private List<Reply> replies;

private List<UserInfo2> praiseUsers;

public boolean isEnd(){
    return isEnd;
}

public Post getPost(){
    return post;
}

public List<Reply> getReplies(){
    return replies;
}

public List<UserInfo2> getPraiseUsers(){
    return praiseUsers;
}

}
