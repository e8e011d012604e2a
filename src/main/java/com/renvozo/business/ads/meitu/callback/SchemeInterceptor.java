/*
 * Hook receiving the context, channel id, scheme and backup url of an ad scheme.
 */
package com.renvozo.business.ads.meitu.callback;

import android.content.Context;

/**
 * Lets the app handle an ad scheme itself; true means the SDK does nothing more.
 */
public interface SchemeInterceptor {
    boolean interceptScheme(Context context, int channelId, String scheme, String backupUrl);
}
