package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * Welfare list plus a sign-in flag; the list may be null.
 */
public class WelfareInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Welfare> welfares;

    private boolean isSign;

    public boolean isSign() {
        return isSign;
    }

    public List<Welfare> getWelfares() {
        return welfares;
    }

}
