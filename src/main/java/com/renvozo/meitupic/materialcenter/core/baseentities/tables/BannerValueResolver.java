/*
 * Answers column values for banner SQL from the id and order captured when it was built.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.database.json.JsonValueResolver;

import org.json.JSONObject;

/**
 * Supplies the banner's id and default order for its columns, and forces STATUS to "0"; every
 * other key yields null.
 */
final class BannerValueResolver implements JsonValueResolver {
    final long bannerId;
    final int defaultOrder;

    BannerValueResolver(long bannerId, int defaultOrder) {
        this.bannerId = bannerId;
        this.defaultOrder = defaultOrder;
    }

    /**
     * Values are returned as decimal strings, for example bannerId 42 gives "42".
     */
    @Override
    public String resolveValue(String key, String column, JSONObject jsonData, String originalValue) {
        // Keys are column names; any unlisted column, such as THUMB_URL or SCHEME, returns null.
        switch (key) {
            case "BANNER_ID":
                return bannerId + "";
            case "DEFAULT_ORDER":
                return defaultOrder + "";
            case "STATUS":
                // STATUS is fixed to "0" regardless of originalValue.
                return "0";
            default:
                return null;
        }
    }
}
