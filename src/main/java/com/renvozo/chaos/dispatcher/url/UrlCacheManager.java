/*
 * Caches UrlGroups by name on top of UrlDatabase: save writes every bean under the group name,
 * load rebuilds a group from unexpired rows or returns null, and clear deletes that name's rows,
 * ignoring a null key.
 */
package com.renvozo.chaos.dispatcher.url;

import android.content.Context;

/**
 * 缓存管理器
 */
public class UrlCacheManager {

    private UrlDatabase database;

    public UrlCacheManager(Context context) {
        database = new UrlDatabase(context);
    }


    public UrlGroup load(String name) {
        UrlBean[] urls = database.loadUrls(name);
        if (urls == null) {
            return null;
        }

        return new UrlGroup(name, urls);
    }


    public void save(UrlGroup group) {
        database.saveUrls(group.getName(), group.getUrls());
    }


    public void clear(String key) {
        if (key != null) {
            database.deleteUrls(key);
        }
    }
}
