/*
 * Supplies column values for SubModuleEntity.getSubModuleSql: always the captured sub-module id,
 * the default order only when positive, and a STATUS of 0. Other keys, including JSON-mapped ones
 * such as NAME and LATEST_ID, get null.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.database.json.JsonValueResolver;

import org.json.JSONObject;

/**
 * Supplies the sub-module id, a positive default order and STATUS "0"; all other keys return null.
 */
final class SubModuleValueResolver implements JsonValueResolver {
    final long subModuleId;
    final int defaultOrder;

    SubModuleValueResolver(long subModuleId, int defaultOrder) {
        this.subModuleId = subModuleId;
        this.defaultOrder = defaultOrder;
    }

    @Override
    public String resolveValue(String key, String column, JSONObject jsonData, String originalValue) {
        switch (key) {
            case "SUB_MODULE_ID":
                // Written even when it is 0, because the id is never range-checked.
                return subModuleId + "";
            case "DEFAULT_ORDER":
                // A default order of 0 or less falls through to null instead of being written.
                if (defaultOrder > 0) {
                    return defaultOrder + "";
                }

                break;
            case "STATUS":
                return "0";
        }

        return null;
    }
}
