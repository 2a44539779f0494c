/*
 * Serializable holder of one showReadPoint flag, false until set; no serialVersionUID is declared,
 * so one is computed from the class.
 */
package com.pelverix.model;

import java.io.Serializable;

public class ReadPointConfig implements Serializable {
    private boolean showReadPoint;

    public boolean isShowReadPoint() {
        return showReadPoint;
    }

    public void setShowReadPoint(boolean showReadPoint) {
        this.showReadPoint = showReadPoint;
    }
}
