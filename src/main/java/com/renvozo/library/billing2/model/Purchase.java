/*
 * Parses the purchase JSON once, in the constructor. The raw data and signature go into the
 * inherited fields, and the product id and token are pulled out of the JSON. A malformed string
 * throws JSONException, and a missing key becomes an empty string.
 */
package com.renvozo.library.billing2.model;

import com.renvozo.library.charge.model.PurchaseInfo;
import com.renvozo.library.charge.verify.ValidPaymentResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from the store's signed purchase data (a JSON object with productId and
 * purchaseToken).
 */
public class Purchase extends PurchaseInfo {
    private String itemType;
    private String token;

    public Purchase(String itemType, String purchaseData, String signature) throws JSONException {
        this.itemType = itemType;
        this.purchaseData = purchaseData;
        this.signature = signature;
        JSONObject json = new JSONObject(purchaseData);
        this.productId = json.optString("productId");
        // Reads "token" first and falls back to "purchaseToken", so data with neither key gives an
        // empty token.
        this.token = json.optString("token", json.optString("purchaseToken"));
    }

    public void setPaymentResult(ValidPaymentResult result) {
        this.result = result;
    }

    public String getSku() {
        return productId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getToken() {
        return token;
    }
}
