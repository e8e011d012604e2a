/*
 * Keeps the signed-in Facebook user's access token, user name and raw profile JSON in one
 * preference store, which every method opens afresh through EncryptedPreferences.create under the
 * name com_facebook_sdk_android. It also turns that JSON into a FacebookUser. saveUserInfo writes
 * the profile together with its save time, isUserInfoExpired compares that time with an age the
 * caller gives, and getUserInfo reads the profile back through parseUser. clearAll wipes every key
 * in the store at once.
 */
package com.renvozo.libmtsns.Facebook.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.libmtsns.Facebook.model.FacebookUser;
import com.renvozo.libmtsns.framwork.util.EncryptedPreferences;
import com.renvozo.libmtsns.framwork.util.SNSLog;

import org.json.JSONObject;

public class FacebookUserCache {
    /**
     * Returns null for null or empty input and for any JSON error, which is logged. id and name
     * are required, so a profile missing either one yields null rather than a partial user.
     */
    public static FacebookUser parseUser(final String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        FacebookUser user = new FacebookUser();
        try {
            final JSONObject obj = new JSONObject(data);
            user.id = obj.getString("id");
            user.name = obj.getString("name");

            {// gender
                // A missing or empty gender maps to "1", exactly "male" maps to "1", and any other
                // value, such as "female", maps to "2".
                final String gender = obj.optString("gender", null);
                if (!TextUtils.isEmpty(gender)) {
                    user.gender = gender.equals("male") ? "1" : "2";
                } else {
                    user.gender = "1";
                }
            }

            user.link = obj.optString("link");

            {// locationObj = {"id":"109605175734543","name":"Toronto, Canada"}
                // optString also returns a nested object as its JSON text, which is parsed again
                // below. Inside it, id and name are required, so a location without them makes the
                // whole parse return null.
                final String locationObjStr = obj.optString(
                        "location",
                        null);
                if (!TextUtils.isEmpty(locationObjStr)) {
                    JSONObject locationObj = new JSONObject(locationObjStr);
                    user.locationId = locationObj.getString("id");
                    final String city_country = locationObj.getString("name");
                    if (!TextUtils.isEmpty(city_country)) {
                        // Splits on a comma plus a space: "Toronto, Canada" gives city Toronto and
                        // country Canada, "Toronto" gives only a city, and any third part is
                        // dropped.
                        String str[] = city_country.split(", ");
                        if (str != null && str.length > 0) {
                            user.city = str[0];
                            if (str.length > 1) {
                                user.country = str[1];
                            }
                        }
                    }
                }
            }
            return user;
        } catch (Exception e) {
        	SNSLog.d(e.toString());
        }

        return null;
    }
    
    public static void clearAll(final Context context) {
        if (context == null) return;
        // Clears the token, user name, profile and save time together, so the next
        // isUserInfoExpired call sees a save time of 0.
        final SharedPreferences preferences = EncryptedPreferences.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
    
    public static void saveAccessToken(final Context context, final String token) {
        // A null token is ignored and leaves any stored token in place.
        if (context == null || token == null) return;
        final SharedPreferences preferences = EncryptedPreferences.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("access_token", token);
        editor.commit();
    }

    /**
     * Elapsed time is in milliseconds, and expiredSeconds is scaled by 1000. With 3600 and a
     * profile saved ten minutes ago, 600000 <= 3600000, so it returns false. With no saved time,
     * lastTime is 0, so nearly any limit reports true.
     */
    public static boolean isUserInfoExpired(final Context context, final long expiredSeconds) {
        SharedPreferences preferences = EncryptedPreferences.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        final long lastTime = preferences.getLong("USERINFO_UPDATE_TIME", 0);
        final long currentTime = System.currentTimeMillis();
        // A save time in the future, as after the clock moves back, is reset to now, and the call
        // still reports expired.
        if (currentTime - lastTime < 0) {
            preferences.edit().putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis()).commit();
        } else {
            if (currentTime - lastTime <= expiredSeconds * 1000) {
                return false;
            }
        }
        return true;
    }

    public static String getAccessToken(final Context context) {
        final SharedPreferences preferences = EncryptedPreferences.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        // Returns an empty string, not null, when no token was saved.
        return preferences.getString("access_token", "");
    }

    public static void saveUserName(final Context context, final String name) {
        final SharedPreferences preferences = EncryptedPreferences.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userName", name);
        editor.commit();
    }

    public static String getUserName(final Context context) {
        final SharedPreferences preferences = EncryptedPreferences.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        return preferences.getString("userName", "");
    }

    public static boolean saveUserInfo(final Context context, final String data) {
        // The profile and its save time go into one commit, whose result is returned, so the
        // timestamp isUserInfoExpired reads is written with the profile it describes.
        SharedPreferences.Editor editor = EncryptedPreferences.create(context, "com_facebook_sdk_android", Context.MODE_APPEND).edit();
        editor.putString("USERINFO", data);
        editor.putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis());
        return editor.commit();
    }

    public static FacebookUser getUserInfo(final Context context) {
        // A missing profile reads as null, which parseUser turns into a null result.
        final String userInfoStr = EncryptedPreferences.create(context, "com_facebook_sdk_android", Context.MODE_APPEND).getString("USERINFO", null);
        return parseUser(userInfoStr);
    }
}
