/*
 * Hook for overriding one column's value during JSON-to-SQL conversion; it receives the key, the
 * column, the whole JSON object and the value already read.
 */
package com.renvozo.meitupic.database.json;

import org.json.JSONObject;

/**
 * Supplies a column's value while a JSON object is turned into SQL; null keeps the value read
 * from the JSON.
 */
public interface JsonValueResolver {
    String resolveValue(String key, String column, JSONObject jsonData, String originalValue);
}
