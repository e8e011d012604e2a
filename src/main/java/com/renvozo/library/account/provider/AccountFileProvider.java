/*
 * Adds only the authority helper: the package name plus a fixed suffix, so package a.b gives
 * a.b.account.fileprovider, which must equal the authority declared for this provider in the
 * manifest.
 */
package com.renvozo.library.account.provider;

import android.content.Context;
import android.support.v4.content.FileProvider;

/**
 * Shares the account module's photo files (the camera's output) with other apps.
 */
public class AccountFileProvider extends FileProvider {

    public static String getAccountAuthority(Context context) {
        return context.getPackageName() + ".account.fileprovider";
    }
}
