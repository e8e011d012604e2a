/*
 * Stores and reads the Weibo session and the cached profile. saveToken writes the uid, access and
 * refresh tokens and the expiry, and saveUserInfo caches the profile JSON with a timestamp. Read
 * helpers return an empty string, zero or null when a key is absent. needsUserInfoRefresh checks
 * that timestamp against the clock, and getStoredUserInfo turns the cached JSON back into a
 * WeiboUserInfo through parseUserInfo. clearToken wipes the whole file, ending the session and
 * dropping the cache together.
 */
package com.renvozo.libmtsns.SinaWeibo.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.renvozo.libmtsns.SinaWeibo.model.WeiboUserInfo;
import com.renvozo.libmtsns.framwork.util.EncryptedPreferences;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONObject;

/**
 * Every helper goes through EncryptedPreferences on the "com_weibo_sdk_android"
 * file. Keys must stay identical across writers and readers.
 */
public class WeiboPrefs {

    public static WeiboUserInfo parseUserInfo(String response) {
        // Null or empty input, and any JSON that fails to parse, yield null rather than an empty
        // user.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        WeiboUserInfo user = new WeiboUserInfo();
        try {
            JSONObject j = new JSONObject(response);
            user.screenName = j.optString("screen_name");
            // Only exactly "m" maps to "1"; "f", any other value and a missing field all map to
            // "2".
            user.gender = j.optString("gender").equals("m") ? "1" : "2";
            user.avatarUrl = j.optString("profile_image_url");
            user.profileUrl = j.optString("profile_url");
            user.rawJson = response;

            // A missing province or city is read as -1 and becomes an empty string, while 11
            // becomes "11".
            int province = j.optInt("province", -1);
            // province 由数字代号组成, .需要添加""为字符串类型
            user.province = province == -1 ? "" : province + "";
            int city = j.optInt("city", -1);
            user.city = city == -1 ? "" : city + "";
            SNSLog.debug("weibo province:" + user.province + " city:" + user.city);
        } catch (Exception e) {
            SNSLog.error(e.toString());
            return null;
        }
        return user;
    }

    public static String readAccessToken(Context context) {
        SharedPreferences pref = EncryptedPreferences.create(context, "com_weibo_sdk_android", Context.MODE_PRIVATE);
        // The log shows only "***" or nothing, never the token itself; an absent token is returned
        // as "".
        SNSLog.debug("readToken: pref:" + (TextUtils.isEmpty(pref.getString("access_token", "")) ? "" : "***"));
        return pref.getString("access_token", "");
    }

    public static void saveToken(Context context, Oauth2AccessToken token, String uid) {
        // A null context or token returns silently without writing anything; uid is stored as
        // given, even when null.
        if (null == context || null == token) {
            return;
        }
        Editor editor = EncryptedPreferences.create(context, "com_weibo_sdk_android",
                Context.MODE_PRIVATE).edit();
        editor.putString("uid", uid);
        editor.putString("access_token", token.getToken());
        editor.putString("refresh_token", token.getRefreshToken());
        editor.putLong("expires_in", token.getExpiresTime());
        editor.commit();
    }

    public static void saveUserName(Context context, String userName) {
        Editor editor = EncryptedPreferences.create(context, "com_weibo_sdk_android",
                Context.MODE_PRIVATE).edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    /**
     * duration is in seconds: with 3600 the cache counts as stale once more than 3,600,000 ms have
     * passed since saveUserInfo stamped it. With no stamp the interval runs from 0, so the result
     * is true.
     */
    public static boolean needsUserInfoRefresh(Context context, long duration) {
        SharedPreferences pref = EncryptedPreferences.create(context, "com_weibo_sdk_android", Context.MODE_PRIVATE);
        long timestamp = pref.getLong("USERINFO_UPDATE_TIME", 0);
        long interval = System.currentTimeMillis() - timestamp;
        // A stamp later than now, as after the clock moves back, is reset to the current time and
        // reported as stale this once.
        if (interval < 0) {
            pref.edit().putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis()).commit();
            return true;
        }
        return interval > duration * 1000L;
    }

    public static String readRefreshToken(Context context) {
        SharedPreferences pref = EncryptedPreferences.create(context, "com_weibo_sdk_android", Context.MODE_PRIVATE);
        SNSLog.debug("refreshToken: pref:" + (TextUtils.isEmpty(pref.getString("refresh_token", "")) ? "" : "***"));
        return pref.getString("refresh_token", "");
    }

    public static boolean saveUserInfo(Context context, String user_info) {
        Editor editor = EncryptedPreferences.create(context, "com_weibo_sdk_android",
                Context.MODE_PRIVATE).edit();
        editor.putString("user_info", user_info);
        // needsUserInfoRefresh measures from this stamp, and the result of commit is returned to
        // the caller.
        editor.putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis());
        return editor.commit();
    }

    public static Oauth2AccessToken loadToken(Context context) {
        if (null == context) {
            return null;
        }
        // Absent keys give an empty token and an expiry of 0, not null; only a null context
        // returns null.
        Oauth2AccessToken token = new Oauth2AccessToken();
        // Reads through EncryptedPreferences, like the other accessors.
        SharedPreferences pref = EncryptedPreferences.create(context, "com_weibo_sdk_android", Context.MODE_PRIVATE);
        token.setToken(pref.getString("access_token", ""));
        token.setRefreshToken(pref.getString("refresh_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));
        return token;
    }

    public static void clearToken(Context context) {
        if (null == context) {
            return;
        }
        Editor editor = EncryptedPreferences.create(context, "com_weibo_sdk_android",
                Context.MODE_PRIVATE).edit();
        // clear removes every key in the file, including uid, userName, user_info and the update
        // time, not just the tokens.
        editor.clear();
        editor.commit();
    }

    public static boolean hasValidSession(Context context) {
        if (context == null) {
            return false;
        }
        Oauth2AccessToken pToken = WeiboPrefs.loadToken(context);
        // Validity is left to the SDK token's isSessionValid, working on the values loadToken
        // read.
        return pToken.isSessionValid();
    }

    public static WeiboUserInfo getStoredUserInfo(Context context) {
        SharedPreferences pref = EncryptedPreferences.create(context, "com_weibo_sdk_android", Context.MODE_PRIVATE);
        // With nothing cached the default is null, so parseUserInfo returns null.
        return parseUserInfo(pref.getString("user_info", null));
    }

    public static String getUid(Context context) {
        SharedPreferences pref = EncryptedPreferences.create(context, "com_weibo_sdk_android", Context.MODE_PRIVATE);
        // Returns "" if saveToken never ran; showFriendship sends this value as target_id.
        return pref.getString("uid", "");
    }
}
