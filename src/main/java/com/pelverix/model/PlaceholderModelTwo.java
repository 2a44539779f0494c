/*
 * Has no state at all; its only member is an empty public constructor.
 */
package com.pelverix.model;

/**
 * 占位模型二
 * **/
public class PlaceholderModelTwo {

    public PlaceholderModelTwo() {

    }
}
