/*
 * Groups the UrlBeans found under one name in a server response. parse reads the response as a
 * JSON object and passes the sub-object under that name to fromJson, which turns its urls array
 * into beans. UrlCacheManager saves and reloads groups by the same name.
 */
package com.renvozo.chaos.dispatcher.url;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlGroup {

    private String name;
    private UrlBean[] urls;

    public UrlGroup() {
    }

    public UrlGroup(String name, UrlBean[] urls) {
        this.name = name;
        this.urls = urls;
    }


    /**
     * 构建UrlGroup
     *
     * @param res  服务器返回的结果
     * @param name 需要获取的key
     */
    public static UrlGroup parse(String res, String name) {
        try {
            JSONObject urls = new JSONObject(res);
            // A missing key gives a null object, which fromJson turns into a null group.
            return fromJson(urls.optJSONObject(name), name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UrlGroup fromJson(JSONObject json, String name) {
        UrlGroup group = new UrlGroup();
        group.setName(name);

        if (json != null) {
            JSONArray array = json.optJSONArray("urls");

            // A missing or empty urls array yields null, not a group with no beans.
            if (array != null && array.length() != 0) {
                UrlBean[] beans = new UrlBean[array.length()];

                for (int i = 0; i < array.length(); i++) {
                    // An element that is not an object reaches UrlBean.fromJson as null and leaves
                    // a null entry in the array.
                    beans[i] = UrlBean.fromJson(array.optJSONObject(i));
                }

                group.setUrls(beans);
                return group;
            }
        }
        return null;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrls(UrlBean[] urls) {
        this.urls = urls;
    }

    public UrlBean[] getUrls() {
        return urls;
    }

    @Override
    public String toString() {
        String res = "[";
        for (int i = 0; i < urls.length; i++) {
            res += "{" + urls[i].toString() + "}";
            if (i < urls.length - 1) {
                res += ",";
            }
        }
        return res;
    }
}
