/*
 * Holds a mutable region choice, one of two enum values; the field starts as AREA_CHINA, but the
 * constructor always overwrites it, even with null.
 */
package com.renvozo.makeup.core;

public class AreaParameter {

    public static enum MTArea {
        AREA_CHINA,
        AREA_INDIA,
    };

    private MTArea currentArea = MTArea.AREA_CHINA;

    public AreaParameter(MTArea currentArea) {
        this.currentArea = currentArea;
    }

    public MTArea getCurrentArea() {
        return currentArea;
    }

    public void setCurrentArea(MTArea currentArea) {
        this.currentArea = currentArea;
    }
}
