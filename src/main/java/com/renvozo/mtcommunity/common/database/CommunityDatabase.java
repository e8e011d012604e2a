/*
 * Eager singleton over four private SharedPreferences files. In this code, one file keeps each
 * user as Gson JSON keyed by uid, and the other three are only ever wiped.
 */
package com.renvozo.mtcommunity.common.database;

import android.content.Context;

import com.google.gson.Gson;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtcommunity.common.bean.UserBean;

/**
 * Local community data: the signed-in users' profiles, and the stores of messages, feeds and
 * cached pages that are cleared on logout.
 */
public class CommunityDatabase {
    private static final CommunityDatabase INSTANCE = new CommunityDatabase();

    public static CommunityDatabase getInstance() {
        return INSTANCE;
    }

    private static void clear(String name) {
        // Wipes the whole named file. apply writes in the background, so the method returns before
        // the disk is updated.
        BaseApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public void saveUser(UserBean user) {
        // A second save for the same uid replaces the earlier entry, and Gson writes every field,
        // including those that have no getter.
        BaseApplication.getApplication().getSharedPreferences("community_users", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(user.getUid()), new Gson().toJson(user)).apply();
    }

    public void clearUsers() {
        clear("community_users");
    }

    public void clearMessages() {
        clear("community_messages");
    }

    public void clearFeeds() {
        clear("community_feeds");
    }

    public void clearCache() {
        clear("community_cache");
    }
}
