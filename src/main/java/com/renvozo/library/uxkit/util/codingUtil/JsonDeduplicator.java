/*
 * Records ids in a JSON array string stored under a key of the json_deduplicator preferences table
 * and reports whether an id was seen before. Every isUnique call reads that stored list and, when
 * the id is new, writes it back with the id added.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import com.renvozo.library.util.storage.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps a JSON list of ids under a key and tells whether an id is new; a new id is added.
 */
public class JsonDeduplicator {

    static final String TABLE = "json_deduplicator";

    private final String listKey;
    private final String id;

    public JsonDeduplicator(String listKey, String id) {
        this.listKey = listKey;
        this.id = id;
    }

    /**
     * @return true when the id was not in the list; it is then recorded
     */
    public boolean isUnique() {
        JSONArray ids;
        try {
            // A missing key reads as "[]", an empty list; stored text that fails to parse is also
            // treated as empty, so the next new id overwrites it.
            ids = new JSONArray(SharedPreferencesUtils.getString(TABLE, listKey, "[]"));
        } catch (JSONException e) {
            ids = new JSONArray();
        }
        for (int i = 0; i < ids.length(); i++) {
            // optString turns each entry into text, so a stored number 5 matches the id "5".
            if (id.equals(ids.optString(i))) {
                return false;
            }
        }
        ids.put(id);
        SharedPreferencesUtils.putString(TABLE, listKey, ids.toString());
        return true;
    }
}
