/*
 * Holds a suggested profile with getters only, so the fields keep their defaults, null and 0,
 * unless something writes them directly, such as a JSON parser matching names like screen_name.
 */
package com.renvozo.meitupic.framework.account;

/**
 * The profile the account SDK suggests for a new account (its suggested_info_ex JSON).
 */
public class MTAccountBean {
    private String screen_name;
    private String avatar;
    private String gender;
    private String birthday;
    /**
     * The region values are ints and stay 0 when not filled.
     */
    private int country;
    private int province;
    private int city;

    public String getScreen_name() {
        return screen_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    /**
     * "yyyy-MM-dd"
     */
    public String getBirthday() {
        return birthday;
    }

    public int getCountry() {
        return country;
    }

    public int getProvince() {
        return province;
    }

    public int getCity() {
        return city;
    }
}
