/*
 * Eagerly created singleton storing one Context; getContext returns null until init runs.
 */
package com.renvozo.core;

import android.content.Context;

/**
 * Holds the application context for the native loaders; set once by the Application at start.
 */
public class MteApplication {

    private static final MteApplication INSTANCE = new MteApplication();

    private Context context;

    public static MteApplication getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context rather than the passed one; a null context throws
        // NullPointerException.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
