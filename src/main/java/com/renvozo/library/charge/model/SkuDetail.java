/*
 * Exposes the product id, price, title and description of a store product through getters only.
 */
package com.renvozo.library.charge.model;

/**
 * A product offered in the store: its id, price, title and description.
 */
public class SkuDetail {
    /**
     * Filled by subclasses, because the fields are protected and there are no setters.
     */
    protected String sku;
    protected String price;
    protected String title;
    protected String description;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
