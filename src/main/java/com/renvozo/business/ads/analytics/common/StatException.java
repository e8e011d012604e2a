/*
 * A checked exception carrying the message for a report that did not get a usable response.
 */
package com.renvozo.business.ads.analytics.common;

/**
 * 上报请求未得到有效回应。
 */
public class StatException extends Exception {

    public StatException(String message) {
        super(message);
    }
}
