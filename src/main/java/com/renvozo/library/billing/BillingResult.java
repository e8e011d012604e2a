/*
 * Carries the outcome of a billing call to a PurchaseListener: a response code, a sub code from
 * the underlying connector, a message, and optionally the validation detail and the purchase.
 */
package com.renvozo.library.billing;

import com.renvozo.library.charge.model.PurchaseInfo;
import com.renvozo.library.charge.verify.ValidPaymentResult;

public class BillingResult {
    private int responseCode;
    private int subCode;
    private ValidPaymentResult detail;
    private PurchaseInfo purchase;
    private String message;

    public BillingResult(int responseCode, int subCode) {
        this(responseCode, subCode, describeCode(responseCode));
    }

    public BillingResult(int responseCode, int subCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
        this.subCode = subCode;
    }

    /**
     * Only code 1 has a fixed message; every other code maps to an empty string, so new
     * BillingResult(3, 7) carries "".
     */
    public static String describeCode(int code) {
        switch (code) {
            case 1:
                return "初始化失败或是未调用OnCreate !";
            default:
                return "";
        }
    }

    public void setPurchase(PurchaseInfo info) {
        this.purchase = info;
    }

    public void setDetail(ValidPaymentResult detail) {
        this.detail = detail;
    }

    /**
     * Response code 0 alone counts as success.
     */
    public boolean isSuccess() {
        return responseCode == 0;
    }

    public int getSubCode() {
        return subCode;
    }

    public ValidPaymentResult getDetail() {
        return detail;
    }

}
