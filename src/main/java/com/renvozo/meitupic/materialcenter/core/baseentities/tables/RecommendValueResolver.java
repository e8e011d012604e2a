/*
 * Provides fixed column values while a recommendation's JSON is turned into SQL.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.database.json.JsonValueResolver;

import org.json.JSONObject;

/**
 * Supplies the recommendation's id and default order for its columns and forces STATUS to "0"; all
 * other keys give null.
 */
final class RecommendValueResolver implements JsonValueResolver {
    final long recommendId;
    final int defaultOrder;

    RecommendValueResolver(long recommendId, int defaultOrder) {
        this.recommendId = recommendId;
        this.defaultOrder = defaultOrder;
    }

    /**
     * Numbers become decimal strings, for example defaultOrder 3 gives "3".
     */
    @Override
    public String resolveValue(String key, String column, JSONObject jsonData, String originalValue) {
        // Keys are column names, so RECOMMEND_ID must match the entity's column exactly; unlisted
        // columns such as SCHEME return null.
        switch (key) {
            case "DEFAULT_ORDER":
                return defaultOrder + "";
            case "RECOMMEND_ID":
                return recommendId + "";
            case "STATUS":
                return "0";
            default:
                return null;
        }
    }
}
