/*
 * A plain holder of public fields with no logic; whatever code fills it sets each field directly.
 */
package com.renvozo.libmtsns.Tencent.model;

/**
 * One QQ album as listed by the album query.
 */
public class Album {
    public String albumId;
    public int classId;
    public String coverUrl;
    public String createTime;
    public String desc;
    public String name;
    public int picNum;
    public int priv;
    public String rawJson;
}
