/*
 * One page of books, with an isEnd flag and a total book count that defaults to 0. Every field is
 * read through getters only, and books stays null if never filled.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class BookListPage implements Serializable{
private static final long serialVersionUID=1L;
private boolean             isEnd    ;
private List<Book> books            ;
private int                 bookCount=0;

public BookListPage(){}
public boolean isEnd(){
    return isEnd;
}
public List<Book> getBooks(){
    return books;
}
public int getBookCount(){
    return bookCount;
}

}
