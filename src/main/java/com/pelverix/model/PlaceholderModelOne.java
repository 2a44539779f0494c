/*
 * A class with no fields whose only member is an empty public constructor.
 */
package com.pelverix.model;

/**
 * 占位模型一
 * **/
public class PlaceholderModelOne {

    public PlaceholderModelOne() {

    }
}
