/*
 * Holds what launchPurchaseFlow needs to start a buy: the SKU, the item type and an optional
 * developer payload, which is passed to the billing service and to the verifier. Builder wraps a
 * single instance and build returns that same object, so building twice yields one shared request.
 */
package com.renvozo.library.billing2;

public class PurchaseRequest {
    private String sku;
    private String itemType;
    private String developerPayload;

    public PurchaseRequest(String sku, String itemType) {
        this.sku = sku;
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {
        private PurchaseRequest request;

        public Builder(String sku, String itemType) {
            this.request = new PurchaseRequest(sku, itemType);
        }

        public Builder withDeveloperPayload(String payload) {
            this.request.setDeveloperPayload(payload);
            return this;
        }

        public PurchaseRequest build() {
            return request;
        }
    }

}
