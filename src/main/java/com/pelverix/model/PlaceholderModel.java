/*
 * Empty serializable type that carries no data.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 占位对象<br>
 */
public class PlaceholderModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
