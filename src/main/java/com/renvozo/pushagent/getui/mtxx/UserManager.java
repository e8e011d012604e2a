/*
 * Reads the signed-in account from AccountHelper and keeps push state in the private push_user
 * preferences: the client id, a channel key and a sound setting. The client id has a single stored
 * entry, so saveCid, updateCommonParamsCid, getCid and getSavedCid all write or read the same
 * value. Writes use apply, which queues them to disk, and reads see them at once.
 */
package com.renvozo.pushagent.getui.mtxx;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.framework.account.AccountHelper;

/**
 * Who the push client belongs to: the signed-in user and the push client id of this device.
 */
public class UserManager {
    /**
     * One preferences file shared by every method, whichever Context opens it.
     */
    private static final String PREFS = "push_user";

    /**
     * The signed-in user's community uid, null when signed out.
     */
    public static String getUid(Context context) {
        long uid = AccountHelper.getUid();
        // 0 means signed out: uid 0 gives null, and 12345 gives the text 12345.
        return uid == 0 ? null : String.valueOf(uid);
    }

    /**
     * The account id of the signed-in user, null when signed out.
     */
    public static String getUserId(Context context) {
        long id = AccountHelper.getUserId();
        return id == 0 ? null : String.valueOf(id);
    }

    public static String getToken(Context context) {
        // Passed through as AccountHelper returns it, with none of the empty-to-null mapping the
        // ids get.
        return AccountHelper.getAccessToken();
    }

    public static void saveCid(Context context, String cid) {
        // Saving null or an empty string makes getCid return null.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("cid", cid).apply();
    }

    /**
     * The client id the push service gave this device, null before it registered.
     */
    public static String getCid(Context context) {
        String cid = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("cid", null);
        // An empty stored value is reported as null, the same as one never saved.
        return TextUtils.isEmpty(cid) ? null : cid;
    }

    /**
     * The client id last reported to the push server, null before the first report.
     */
    public static String getSavedCid(Context context) {
        // Reads the same cid entry as getCid, so it returns whatever was stored last.
        return getCid(context);
    }

    /**
     * The id sent with API requests (see DeviceIdProvider) is the saved client id.
     */
    public static void updateCommonParamsCid(Context context, String cid) {
        // Writes the same cid entry as saveCid.
        saveCid(context, cid);
    }

    /**
     * Device and app version the client id was last reported for.
     */
    public static String getChannelKey() {
        // Uses the application context, so no Context is needed; null until saveChannelKey has
        // run.
        return BaseApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("channel_key", null);
    }

    public static void saveChannelKey(String channelKey) {
        BaseApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("channel_key", channelKey).apply();
    }

    /**
     * The push sound setting, on unless turned off.
     */
    public static boolean isSoundEnabled(Context context) {
        // Defaults to true when the key was never written; no method in this class writes it.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("sound_enabled", true);
    }
}
