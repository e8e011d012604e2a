/*
 * Plain profile holder that UserApi fills from the login's user JSON and CommunityDatabase stores
 * as Gson JSON. The fields keep snake_case names, so Gson writes keys with those exact spellings.
 * Gender, birthday and the location ids have setters only, and they reach storage through that
 * field-based serialisation.
 */
package com.renvozo.mtcommunity.common.bean;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * A community user's profile.
 */
public class UserBean extends BaseBean {
    /**
     * Zero until set. CommunityDatabase uses this value as the storage key, so two beans with the
     * same uid overwrite each other.
     */
    private long uid;
    private String screen_name;
    private String avatar_url;
    private String gender;
    private long birthday;
    private int country_id;
    private int province_id;
    private int city_id;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }
}
