/*
 * Carries one boolean result, read through isResult, which is false when never set.
 */
package com.pelverix.model;

import java.io.Serializable;

public class ResultResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
