/*
 * Returns a value for each column name from the ids, order, online flag and tag captured at
 * construction, or a cleaned form of originalValue for colour and topic; every other column
 * returns null.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.graphics.Color;
import android.text.TextUtils;

import com.renvozo.meitupic.database.json.JsonValueResolver;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;

import org.json.JSONObject;

/**
 * Fills material columns from the category, order, online flag and tag captured here rather than
 * from the JSON.
 */
final class MaterialValueResolver implements JsonValueResolver {
    final long categoryId;
    final long subCategoryId;
    final int defaultOrder;
    final boolean isOnline;
    final int materialTag;

    MaterialValueResolver(long categoryId, long subCategoryId, int defaultOrder, boolean isOnline, int materialTag) {
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.defaultOrder = defaultOrder;
        this.isOnline = isOnline;
        this.materialTag = materialTag;
    }

    @Override
    public String resolveValue(String key, String column, JSONObject jsonData, String originalValue) {
        switch (key) {
            case "MATERIAL_TAG":
                // A tag is written only for the filter category and only when it is zero or more;
                // otherwise the key falls through to null.
                if (this.categoryId == Category.FILTER.getCategoryId() && this.materialTag >= 0) {
                    return this.materialTag + "";
                }

                break;
            // An empty or unparsable colour string stores 0, so a bad value never aborts
            // resolution.
            case "MATERIAL_RGB":
                int color = 0;

                if (!TextUtils.isEmpty(originalValue)) {
                    try {
                        // Accepts the "#RRGGBB" or "#AARRGGBB" forms; "#FF0000" resolves to
                        // -65536.
                        color = Color.parseColor(originalValue);
                    } catch (Exception e) {
                        // The failure is only logged, and color stays 0.
                        e.printStackTrace();
                    }
                }

                return color + "";
            case "STATUS":
                // STATUS is reset to "0" whatever the JSON held.
                return "0";
            case "TOPIC_SCHEME":
                //topicScheme默认是空串,不能为null
                return TextUtils.isEmpty(originalValue) ? "" : originalValue;
            // The flag is stored as "1" or "0".
            case "IS_ONLINE":
                if (this.isOnline) {
                    return "1";
                } else {
                    return "0";
                }
            case "CATEGORY_ID":
                // Captured ids and order are written as decimal text and override the JSON;
                // categoryId 1010 gives "1010".
                return this.categoryId + "";
            case "SUB_CATEGORY_ID":
                return this.subCategoryId + "";
            case "DEFAULT_ORDER":
                return this.defaultOrder + "";
        }

        // Keys not handled above, and a MATERIAL_TAG that fails its check, return null.
        return null;
    }
}
