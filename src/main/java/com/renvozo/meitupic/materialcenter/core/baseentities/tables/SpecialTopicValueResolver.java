/*
 * Supplies column values for SpecialTopicEntity.getSpecialTopicSql: the topic id and default order
 * captured at construction, plus a STATUS of 0. Every other column, such as TITLE, SCHEME and
 * IS_VIP, gets null from here.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.database.json.JsonValueResolver;

import org.json.JSONObject;

/**
 * Topic id and default order are emitted only when positive; zero or a negative value falls
 * through to null.
 */
final class SpecialTopicValueResolver implements JsonValueResolver {
    final long topicId;
    final long defaultOrder;

    SpecialTopicValueResolver(long topicId, long defaultOrder) {
        this.topicId = topicId;
        this.defaultOrder = defaultOrder;
    }

    @Override
    public String resolveValue(String key, String column, JSONObject jsonData, String originalValue) {
        switch (key) {
            case "TOPIC_ID":
                // A topicId of 0 yields null here, never "0".
                if (this.topicId > 0L) {
                    return this.topicId + "";
                }

                break;
            case "DEFAULT_ORDER":
                if (this.defaultOrder > 0L) {
                    return this.defaultOrder + "";
                }

                break;
            // STATUS is written as 0 whatever the JSON holds, so a newly stored topic always
            // starts at status 0.
            case "STATUS":
                return "0";
        }

        // Keys not handled above, and non-positive ids or orders, end here as null.
        return null;
    }
}
