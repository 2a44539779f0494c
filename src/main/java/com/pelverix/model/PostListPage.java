/*
 * One page of posts plus an isEnd flag, both read through getters only. posts stays null if never
 * filled.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class PostListPage implements Serializable{
private static final long serialVersionUID=1L;

private boolean isEnd;

private List<Post>   posts;

public boolean isEnd(){
    return isEnd;
}

public List<Post> getPosts(){
    return posts;
}

}
