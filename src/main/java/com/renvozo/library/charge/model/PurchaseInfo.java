/*
 * Carries a store purchase for server verification: the product, the signed purchase data with its
 * signature, and the verification result once checked.
 */
package com.renvozo.library.charge.model;

import com.renvozo.library.charge.verify.ValidPaymentResult;

/**
 * A store purchase as the payment server verifies it: the product, the signed purchase data and
 * its signature, and the verification result once checked.
 */
public class PurchaseInfo {
    /**
     * Protected so subclasses can fill these fields; the class itself offers only getters.
     */
    protected String productId;
    protected String purchaseData;
    protected String signature;
    /**
     * Null until a verification result is set.
     */
    protected ValidPaymentResult result;

    public String getProductId() {
        return productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public ValidPaymentResult getResult() {
        return result;
    }
}
