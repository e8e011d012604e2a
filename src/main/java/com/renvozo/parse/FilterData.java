package com.renvozo.parse;

/**
 * A filter parsed by the filter library, named by its native instance (0 for none).
 */
public class FilterData {

    public long nativeInstance;
}
