/*
 * A count and a list of UserInfo2 items, both read-only here. items stays null if never filled.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class UserPage implements Serializable{
private static final long serialVersionUID=1L;

private int count;

private List<UserInfo2> items;

public UserPage(){}
public int getCount(){
    return count;
}

public List<UserInfo2> getItems(){
    return items;
}
}
