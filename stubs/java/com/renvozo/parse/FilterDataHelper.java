/*
 * Stand-in for the filter library's parser of filter configurations (not in the first commit,
 * served by no registry; the configurations are encrypted and are not decoded here). It parses
 * nothing: every filter comes back without a native instance, needing no face data, no body mask
 * and no dark style.
 */
package com.renvozo.parse;

public final class FilterDataHelper {

    private FilterDataHelper() {
    }

    public static FilterData parserFilterData(String resourcePath, String configPath, int filterId, int filterMode) {
        return new FilterData();
    }
}
