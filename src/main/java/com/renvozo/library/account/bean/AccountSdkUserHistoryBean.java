/*
 * One history entry with a getter and setter for each string field. All fields start null, and uid
 * is a String, so a numeric id is kept as text.
 */
package com.renvozo.library.account.bean;

/**
 * An account that logged in on this device, kept in the login history.
 */
public class AccountSdkUserHistoryBean {
    private String uid;
    private String screen_name;
    private String avatar;
    private String email;
    /**
     * phone and phone_cc are stored separately; joining them is up to the reader.
     */
    private String phone;
    private String phone_cc;
    /**
     * platform is a free string, not an AccountSdkPlatform, so any value can be stored.
     */
    private String platform;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_cc() {
        return phone_cc;
    }

    public void setPhone_cc(String phone_cc) {
        this.phone_cc = phone_cc;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
