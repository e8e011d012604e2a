/*
 * Plain holder with public String fields and no logic; every field stays null until set.
 */
package com.renvozo.libmtsns.Facebook.model;

/**
 * The logged-in user's profile as cached by FacebookUserCache.
 */
public class FacebookUser {
    public String id;
    public String name;
    public String gender;
    public String link;
    public String locationId;
    public String city;
    public String country;
}
