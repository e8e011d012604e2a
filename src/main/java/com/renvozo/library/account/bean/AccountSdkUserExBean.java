/*
 * Setter-only holder of a phone number and its country code, both as strings, which stay null
 * until set.
 */
package com.renvozo.library.account.bean;

/**
 * The stored user record, as far as a phone change rewrites it.
 */
public class AccountSdkUserExBean {
    private String phone;
    private String phone_cc;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone_cc(String phone_cc) {
        this.phone_cc = phone_cc;
    }
}
