/*
 * One page of BookHitItem entries, each a book, user and hit count, with an end flag and a user
 * count. Every field is read-only here.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class UserListPage implements Serializable{
private static final long serialVersionUID=1L;

private List<BookHitItem> items;

private boolean isEnd;

private int userCount;

public UserListPage(){}

public List<BookHitItem> getItems(){
    return items;
}
public boolean isEnd(){
    return isEnd;
}

public int getUserCount(){
    return userCount;
}

}
