/*
 * One hit record that links a book and a user with a hit count, and can turn itself into upload
 * parameters.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BookHitItem implements Serializable{
private static final long serialVersionUID=1L;

private Book book;
private UserInfo2 user;
private int hits;

public Book getBook(){
    return book;
}

public UserInfo2 getUser(){
    return user;
}

public int getHits(){
    return hits;
}
/**
 * Builds a raw HashMap with keys book_id, book_name and user_id. A null book or user puts empty
 * strings under its keys rather than leaving them out. The hit count is not included.
 */
public Object createUploadParams() {
	Map map = new HashMap();
	map.put("book_id", book==null?"":book.getId());
	map.put("book_name", book==null?"":book.getTitle());
	map.put("user_id", user==null?"":user.getId());
	return map;
}

}
