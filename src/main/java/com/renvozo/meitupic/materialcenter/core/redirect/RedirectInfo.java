/*
 * Holds parsed redirect data: protocol, module and category ids, material ids, a statistics
 * parameter and a query, all as public mutable fields.
 */
package com.renvozo.meitupic.materialcenter.core.redirect;

import java.util.Arrays;

public class RedirectInfo {
    public String protocol;
    public long modularId;
    public long subModuleId;
    public long categoryId;
    public long subCategoryId;
    public long[] materialIds;
    public String statisticsParam;
    public String query;

    @Override
    public String toString() {
        // Arrays.toString prints material ids element by element, and null fields print as null.
        return "RedirectInfo{" +
                "protocol='" + protocol + '\'' +
                ", modularId=" + modularId +
                ", subModuleId=" + subModuleId +
                ", categoryId=" + categoryId +
                ", subCategoryId=" + subCategoryId +
                ", materialIds=" + Arrays.toString(materialIds) +
                ", statisticsParam='" + statisticsParam + '\'' +
                ", query='" + query + '\'' +
                '}';
    }
}
