/*
 * Code and message are public, so they can be set directly or through the two-argument
 * constructor. The no-argument constructor leaves code 0 and message null, which isSuccess reports
 * as success.
 */
package com.renvozo.library.billing2;

/**
 * Outcome of an in-app billing call: a store response code (0 is success, negative codes are the
 * client's own errors) and a message.
 */
public class BillingResult {
    public int code;
    public String message;

    public BillingResult() {
    }

    public BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public static String getResponseMessage(int code) {
        String[] store = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] client = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        // Codes of -1000 and below index the client table by their distance from -1000. For
        // example, -1003 gives index 3, "-1003:Purchase signature verification failed", and -1020
        // falls past the end to "-1020:Unknown IAB Helper Error".
        if (code <= -1000) {
            int index = -1000 - code;
            return index < client.length ? client[index] : code + ":Unknown IAB Helper Error";
        }
        // Other codes index the store table directly: 7 gives "7:Item Already Owned", while 9
        // gives "9:Unknown" and -5 gives "-5:Unknown".
        if (code < 0 || code >= store.length) {
            return code + ":Unknown";
        }
        return store[code];
    }
}
