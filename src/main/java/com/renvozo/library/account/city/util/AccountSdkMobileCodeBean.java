/*
 * Plain data holder with getters and setters. Being Serializable lets instances travel in an
 * Intent extra or Bundle. sortLetters holds the index letter a list groups entries under, kept
 * next to name and code.
 */
package com.renvozo.library.account.city.util;

import java.io.Serializable;

/**
 * A country with its dialling code, and the letter it is listed under.
 */
public class AccountSdkMobileCodeBean implements Serializable {
    private String name;
    private String code;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
