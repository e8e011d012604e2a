/*
 * Plain holder with public String fields and no logic; every field stays null until the parser
 * sets it.
 */
package com.renvozo.libmtsns.SinaWeibo.model;

/**
 * Weibo profile of the logged-in user, parsed by WeiboPrefs from users/show.
 */
public class WeiboUserInfo {
    public String screenName;
    public String gender;
    public String avatarUrl;
    public String profileUrl;
    public String province;
    public String city;
    public String rawJson;
}
