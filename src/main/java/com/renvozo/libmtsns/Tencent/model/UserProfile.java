/*
 * A plain holder of public fields with no logic; the int fields, birth date included, stay 0 until
 * set.
 */
package com.renvozo.libmtsns.Tencent.model;

/**
 * Tencent Weibo profile of the logged-in user.
 */
public class UserProfile {
    public int birthDay;
    public int birthMonth;
    public int birthYear;
    public String head;
    public String introduction;
    public int isVip;
    public String location;
    public String name;
    public String nick;
    public int sex;
    public String rawJson;
}
