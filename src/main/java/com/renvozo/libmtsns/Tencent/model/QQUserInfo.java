/*
 * A plain holder of public fields with no logic; the boolean and int fields read false and 0 until
 * something sets them.
 */
package com.renvozo.libmtsns.Tencent.model;

/**
 * QQ profile of the logged-in user.
 */
public class QQUserInfo {
    public String nickname;
    public String gender;
    public String figureUrl;
    public String figureUrl1;
    public String figureUrl2;
    public String figureUrlQq1;
    public String figureUrlQq2;
    public boolean isYellowVip;
    public int yellowVipLevel;
    public boolean isYellowYearVip;
    public String rawJson;
}
