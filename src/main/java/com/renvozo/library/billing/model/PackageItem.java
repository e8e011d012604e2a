/*
 * Holds three strings passed to the constructor and read back through getters. The fields are
 * private and have no setters, so they never change afterwards, and null arguments stay null.
 */
package com.renvozo.library.billing.model;

/**
 * One store product of a member package, as the member center lists it: the product name it is
 * matched by, the text shown for it and its description.
 */
public class PackageItem {
    private String name;
    private String productId;
    private String description;

    public PackageItem(String name, String productId, String description) {
        this.name = name;
        this.productId = productId;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public String getDescription() {
        return description;
    }
}
