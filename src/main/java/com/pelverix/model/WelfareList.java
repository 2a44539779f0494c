/*
 * Wraps a page's list of Welfare tasks; the getter returns the held list itself, which may be
 * null.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** The welfare tasks of a page. */
public class WelfareList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Welfare> welfares;

    public List<Welfare> getWelfares() {
        return welfares;
    }
}
