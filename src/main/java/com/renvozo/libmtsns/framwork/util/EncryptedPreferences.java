/*
 * Calls with the same name and mode share one preference file, so values one caller writes are
 * what another reads.
 */
package com.renvozo.libmtsns.framwork.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the encrypted preference store: it encrypts nothing and hands out the plain
 * preference file of the same name.
 */
public class EncryptedPreferences {

    public static SharedPreferences create(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
