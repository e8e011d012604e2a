/*
 * Setter-only holder of one int country field, which stays 0 until setCountry is called.
 */
package com.renvozo.library.account.bean;

/**
 * The phone country code picked in the country chooser, posted to the web page as JSON.
 */
public class AccountSdkContryBean {
    private int country;

    public void setCountry(int country) {
        this.country = country;
    }
}
