/*
 * Holds a parsed filter's native handle, whether it needs face data or a body mask, its dark style
 * and where that style is drawn; only nativeInstance can be written from outside.
 */
package com.renvozo.parse;

/**
 * A filter parsed by the filter library, named by its native instance (0 for none).
 */
public class FilterData {

    /**
     * Public and mutable, unlike the other fields, which have getters only.
     */
    public long nativeInstance;
    private boolean needFaceData;
    private boolean needBodyMask;
    private String darkStyle;
    /** Where the dark style is drawn: 0 before the filter. */
    private int darkOrder;

    public boolean isNeedFaceData() {
        return needFaceData;
    }

    public boolean isNeedBodyMask() {
        return needBodyMask;
    }

    public String getDarkStyle() {
        return darkStyle;
    }

    public int getDarkOrder() {
        return darkOrder;
    }
}
