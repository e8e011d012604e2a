/*
 * Holds one tip, made of its text, where it shows, a show count and an id, with plain getters and
 * setters. @Keep keeps the class and its members from being removed or renamed during code
 * shrinking.
 */
package com.renvozo.meitupic.community.bean;

import android.support.annotation.Keep;

/**
 * 提示信息
 */
@Keep
public class TipsBean {

    /**
     * These are the values expected in show_place. The setter does not enforce them, so other
     * numbers pass through unchecked.
     */
    public static final int SHOW_PLACE_HOME_COMMUNITY_ICON = 1;
    public static final int SHOW_PLACE_PUBLISH_ICON = 2;

    private String content;//提示内容
    private int show_place;//1，首页社区图标；2，发布图标
    private int show_times;
    private long tips_id;//消息id

    public String getContent() {
        return content;
    }

    public int getShow_place() {
        return show_place;
    }

    public int getShow_times() {
        return show_times;
    }

    public long getTips_id() {
        return tips_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShow_place(int show_place) {
        this.show_place = show_place;
    }

    public void setShow_times(int show_times) {
        this.show_times = show_times;
    }

    public void setTips_id(long tips_id) {
        this.tips_id = tips_id;
    }
}
