/*
 * Read-only holder for a count that defaults to 0 and two strings, createdCircle and joinedCircle.
 * This class has no setters.
 */
package com.pelverix.model;

import java.io.Serializable;

public class CircleCountInfo implements Serializable{
private static final long serialVersionUID=1L;
private int count          = 0;

private String createdCircle;

private String joinedCircle;

public int getCount(){
    return count;
}
public CircleCountInfo(){}
public String getCreatedCircle(){
    return createdCircle;
}

public String getJoinedCircle(){
    return joinedCircle;
}

}
