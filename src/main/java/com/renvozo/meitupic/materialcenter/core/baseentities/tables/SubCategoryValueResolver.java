/*
 * Supplies sub-category column values for SubCategoryEntity.getSubCategorySql. The ids and the
 * order always come from the captured arguments rather than the JSON, TOPIC_ID is supplied only
 * when positive, and CATEGORY_TAG only for untagged entries. Colour and icon are the only columns
 * whose JSON value is rewritten rather than replaced.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import android.graphics.Color;
import android.text.TextUtils;

import com.renvozo.meitupic.database.json.JsonValueResolver;

import org.json.JSONObject;

/**
 * Fills sub-category columns from the captured ids, tag flag and order; colour and icon are
 * normalised from the JSON value.
 */
final class SubCategoryValueResolver implements JsonValueResolver {
    final long categoryId;
    final long subCategoryId;
    final long topicId;
    /**
     * Receives the post argument of getSubCategorySql; false marks built-in data.
     */
    final boolean tagged;
    final int defaultOrder;

    SubCategoryValueResolver(long categoryId, long subCategoryId, long topicId, boolean tagged, int defaultOrder) {
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.topicId = topicId;
        this.tagged = tagged;
        this.defaultOrder = defaultOrder;
    }

    @Override
    public String resolveValue(String key, String column, JSONObject jsonData, String originalValue) {
        switch (key) {
            case "TOPIC_ID":
                // Only a positive topicId is written; otherwise the key resolves to null.
                if (this.topicId > 0L) {
                    return this.topicId + "";
                }

                break;
            // An empty or unparsable colour stores 0; "#00FF00" resolves to -16711936.
            case "CATEGORY_RGB":
                int color = 0;

                // Empty or null input skips parsing, so the blank case raises no exception.
                if (!TextUtils.isEmpty(originalValue)) {
                    try {
                        color = Color.parseColor(originalValue);
                    } catch (Exception e) {
                        // Color.parseColor throws on strings it does not recognise; the exception
                        // is logged and color stays 0.
                        e.printStackTrace();
                    }
                }

                return color + "";
            case "COLUMN_ICON":
                //columnIcon默认是空串,不能为null
                return TextUtils.isEmpty(originalValue) ? "" : originalValue;
            // Both ids ignore the JSON and are always written, even when they are 0.
            case "SUB_CATEGORY_ID":
                return this.subCategoryId + "";
            case "CATEGORY_ID":
                return this.categoryId + "";
            // Untagged entries are forced to tag "3"; tagged ones fall through to null.
            case "CATEGORY_TAG":
                if (!this.tagged) {
                    return "3";
                }

                break;
            // Unlike the topic and sub-module resolvers, this one writes the order even when it is
            // 0 or negative.
            case "DEFAULT_ORDER":
                return this.defaultOrder + "";
            // Every stored sub-category starts at status 0.
            case "STATUS":
                return "0";
        }

        // Keys not handled above, and the conditional cases that fail their check, return null.
        return null;
    }
}
