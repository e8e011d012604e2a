/*
 * Returns an empty string as the default contact way, so callers get text rather than null.
 */
package com.renvozo.util.contact;

/**
 * Contact way shown in the feedback form when the user has not entered one: none.
 */
public class ContactDefaults {

    public static String getContactWay() {
        return "";
    }
}
