/*
 * Holds a single name, which is null when built with the no-arg constructor.
 */
package com.pelverix.model;

public class NamedItem {
    private String name;

    public NamedItem(){

    }

    public NamedItem(String name){
        this.name=name;
    }

    public String getName() {
        return name;
    }
}
