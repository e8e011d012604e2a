/*
 * Single-method hook receiving the context and the backup url string.
 */
package com.renvozo.business.ads.meitu.callback;

import android.content.Context;

/**
 * Gets the backup url when an app scheme of an ad cannot be opened.
 */
public interface SchemeCallback {
    void handleBackupUrl(Context context, String backupUrl);
}
