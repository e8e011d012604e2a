/*
 * Parses one JSON entry in the constructor into the inherited sku, price, title and description.
 * Malformed JSON throws JSONException, and a missing key becomes an empty string.
 */
package com.renvozo.library.billing2.model;

import com.renvozo.library.charge.model.SkuDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it in one entry of its DETAILS_LIST.
 */
public class SkuDetails extends SkuDetail {
    public SkuDetails(String itemType, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        price = object.optString("price");
        title = object.optString("title");
        description = object.optString("description");
    }
}
