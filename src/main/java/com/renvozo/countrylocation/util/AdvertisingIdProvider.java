/*
 * A lazily created singleton that fetches the advertising id through AdvertisingIdClient on the
 * first call and returns the cached value afterwards.
 */
package com.renvozo.countrylocation.util;

import android.content.Context;

import com.renvozo.countrylocation.identifier.AdvertisingIdClient;

/**
 * The Play advertising id, asked once and then kept.
 */
public class AdvertisingIdProvider {

    private static AdvertisingIdProvider instance;

    private final Context context;
    private String advertisingId;

    private AdvertisingIdProvider(Context context) {
        // The application context is kept, so the singleton, which lives for the process, holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AdvertisingIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertisingIdProvider(context);
        }
        return instance;
    }

    /**
     * Must run off the main thread; throws when the Play services cannot be reached.
     */
    public String getAdvertisingId() throws Exception {
        if (advertisingId == null) {
            // A failed fetch throws and a null id is not kept, so in either case the next call
            // asks again.
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        return advertisingId;
    }
}
