package com.renvozo.pushagent.getui.mtxx;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.meitupic.framework.account.AccountHelper;

/**
 * Who the push client belongs to: the signed-in user and the push client id of this device.
 */
public class UserManager {
    private static final String PREFS = "push_user";

    /**
     * The signed-in user's community uid, null when signed out.
     */
    public static String getUid(Context context) {
        long uid = AccountHelper.getUid();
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
        return AccountHelper.getAccessToken();
    }

    public static void saveCid(Context context, String cid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("cid", cid).apply();
    }

    /**
     * The client id the push service gave this device, null before it registered.
     */
    public static String getCid(Context context) {
        String cid = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("cid", null);
        return TextUtils.isEmpty(cid) ? null : cid;
    }
}
