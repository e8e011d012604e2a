/*
 * Read-only member state. The two snake_case fields have no setters, so they are filled from
 * outside, and the getters return them as stored: false and 0 until then.
 */
package com.renvozo.account;

/**
 * The member state of the logged-in user, as the charge home and member info requests return it:
 * whether the user is a VIP and when that ends (epoch seconds).
 */
public class UserMemberInfo {
    private boolean is_vip;
    private long expiration_time;

    public boolean getIsVip() {
        return is_vip;
    }

    public long getExpirationTime() {
        return expiration_time;
    }
}
