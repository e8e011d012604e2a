/*
 * Stores source as an int extra, so readers must use getIntExtra to get it back.
 */
package com.renvozo.util;

import android.content.Intent;

/**
 * Marks an intent with the place that opened the page.
 */
public class IntentHelper {

    public static final String EXTRA_CALLED_SOURCE = "extra_called_source";

    public static void putCalledSource(Intent intent, int source) {
        intent.putExtra(EXTRA_CALLED_SOURCE, source);
    }
}
